// Stand-in for the Easemob chat SDK's group manager: the logged-in user's stored groups, the
// relay's groups, blocking, and group change listeners (called on the relay's worker thread).
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups stored on this device for the logged-in user. */
	public List<EMGroup> getAllGroups() {
		return EMRelay.localGroups();
	}

	/** A stored group, or null. */
	public EMGroup getGroup(String groupId) {
		return EMRelay.localGroup(groupId);
	}

	/** The relay's group (not stored); throws when the relay has no such group. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return EMRelay.groupFromServer(groupId);
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		EMRelay.storeLocalGroup(group);
	}

	/** Stored groups are kept in memory for each user, so there is nothing to read. */
	public void loadAllGroups() {
	}

	/** The relay's groups the user is a member of; they replace the stored ones. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return EMRelay.groupsFromServer();
	}

	/** The group's messages still arrive but no events are fired for them. */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		EMRelay.setBlocked(groupId, true);
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		EMRelay.setBlocked(groupId, false);
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}
}
