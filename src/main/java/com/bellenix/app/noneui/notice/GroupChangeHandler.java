/*
 * Listens for chat SDK group events and acts only on invitations. When invited to a group that is
 * missing from the SDK's local group list, it fetches that group from the server and saves it
 * locally. All other group callbacks have empty bodies, so those events are ignored.
 */
package com.bellenix.app.noneui.notice;

import android.util.Log;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;
import com.easemob.exceptions.EaseMobException;
import com.bellenix.app.util.Logger;

class GroupChangeHandler implements GroupChangeListener
{
	final BMSShortDataEngine engine;

	GroupChangeHandler(BMSShortDataEngine eng)
	{
		this.engine = eng;
	}

	@Override
	public void onInvitationReceived(String groupId, String groupName, String inviter, String reason)
	{
		// ignore this group if it's already in DB
		boolean found = false;
		// Linear scan of every locally known group, comparing ids and stopping at the first match.
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups())
		{
			if (g.getGroupId().equals(groupId))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			// A miss is logged as a warning before the server is asked for the group.
			Logger.log(Logger.levelWarn, "SD MyGroupChangeListener", String.format(
					"no hx group %s with name %s in in DB!!!", groupId, groupName));
			EMGroup group2;
			try
			{
				// Fetch and local save share one try block, so a failed fetch skips the save; the
				// exception is only printed and the invitation is dropped.
				group2 = EMGroupManager.getInstance().getGroupFromServer(groupId);
				// save this group to the local DB
				EMGroupManager.getInstance().createOrUpdateLocalGroup(group2);
			}
			catch (EaseMobException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A group that is already known produces only a debug log and no SDK calls.
			Log.d("SD GroupChangeListener", String.format("get a event that I'm invited to hxgroup %s with name %s",
					groupId, groupName));
		}
	}

	/**
	 * This and the callbacks below do nothing.
	 */
	@Override
	public void onInvitationAccpted(String groupId, String invitee, String reason)
	{
	}

	@Override
	public void onInvitationDeclined(String groupId, String invitee, String reason)
	{
	}

	@Override
	public void onUserRemoved(String groupId, String groupName)
	{
	}

	@Override
	public void onGroupDestroy(String groupId, String groupName)
	{
	}

	@Override
	public void onApplicationReceived(String groupId, String groupName, String applicant, String reason)
	{
	}

	@Override
	public void onApplicationAccept(String groupId, String groupName, String accepter)
	{
	}

	@Override
	public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason)
	{
	}

}
