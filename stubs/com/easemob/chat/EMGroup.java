// Stand-in for the Easemob chat SDK's group. The relay holds one record per group; users get
// copies, with isMsgBlocked telling whether that user blocked the group's messages.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;
	private final String owner;
	final List<String> members = new ArrayList<String>();
	boolean msgBlocked;

	EMGroup(String groupId, String groupName, String description, String owner) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
	}

	EMGroup copy(boolean blocked) {
		EMGroup g = new EMGroup(groupId, groupName, description, owner);
		g.members.addAll(members);
		g.msgBlocked = blocked;
		return g;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	/** The member user names, owner included. */
	public List<String> getMembers() {
		synchronized (EMRelay.LOCK) {
			return new ArrayList<String>(members);
		}
	}

	public boolean isMsgBlocked() {
		return msgBlocked;
	}

	@Override
	public String toString() {
		return "EMGroup{" + groupId + ", " + groupName + ", owner:" + owner + ", members:" + members + "}";
	}
}
