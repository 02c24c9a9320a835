// Stand-in for the Easemob chat SDK's conversation: one user's messages with one peer or group,
// oldest first. Its history lives in the relay; the "loaded" part is the newest messages, which
// grows as older pages are loaded. Guarded by the relay's lock.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	/** How many of the newest messages are loaded. */
	private int loaded;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** The peer's user name, or the group id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	/** The loaded message at position (0 = oldest loaded). */
	public EMMessage getMessage(int position) {
		synchronized (EMRelay.LOCK) {
			return messages.get(messages.size() - loaded + position);
		}
	}

	public EMMessage getMessage(String msgId) {
		synchronized (EMRelay.LOCK) {
			return findLocked(msgId);
		}
	}

	/** A copy of the loaded messages, oldest first. */
	public List<EMMessage> getAllMessages() {
		synchronized (EMRelay.LOCK) {
			return new ArrayList<EMMessage>(messages.subList(messages.size() - loaded, messages.size()));
		}
	}

	public EMMessage getLastMessage() {
		synchronized (EMRelay.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	/** All stored messages, loaded or not. */
	public int getMsgCount() {
		synchronized (EMRelay.LOCK) {
			return messages.size();
		}
	}

	public int getUnreadMsgCount() {
		synchronized (EMRelay.LOCK) {
			int n = 0;
			for (EMMessage m : messages)
				if (m.unread)
					n++;
			return n;
		}
	}

	/** Marks every message read. */
	public void resetUnreadMsgCount() {
		synchronized (EMRelay.LOCK) {
			for (EMMessage m : messages)
				m.unread = false;
		}
	}

	/** Appends the message (loaded) unless one with its id is already here. */
	public void addMessage(EMMessage msg) {
		synchronized (EMRelay.LOCK) {
			addLocked(msg);
		}
	}

	public void removeMessage(String msgId) {
		synchronized (EMRelay.LOCK) {
			EMMessage m = findLocked(msgId);
			if (m == null)
				return;
			int idx = messages.indexOf(m);
			if (idx >= messages.size() - loaded)
				loaded--;
			messages.remove(idx);
		}
	}

	/**
	 * Up to count messages older than startMsgId, oldest first; they become loaded. Empty when the
	 * id is not here or nothing older is stored.
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int count) {
		synchronized (EMRelay.LOCK) {
			EMMessage start = findLocked(startMsgId);
			List<EMMessage> page = new ArrayList<EMMessage>();
			if (start == null)
				return page;
			int end = messages.indexOf(start);
			int from = Math.max(0, end - count);
			page.addAll(messages.subList(from, end));
			loaded = Math.max(loaded, messages.size() - from);
			return page;
		}
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int count) {
		return loadMoreMsgFromDB(startMsgId, count);
	}

	boolean addLocked(EMMessage msg) {
		if (findLocked(msg.msgId) != null)
			return false;
		messages.add(msg);
		loaded++;
		return true;
	}

	EMMessage findLocked(String msgId) {
		if (msgId == null)
			return null;
		for (int i = messages.size() - 1; i >= 0; i--)
			if (msgId.equals(messages.get(i).msgId))
				return messages.get(i);
		return null;
	}

	void clearLocked() {
		messages.clear();
		loaded = 0;
	}

	/** Loads only the newest n messages, as after reading the conversation from the database. */
	void loadNewestLocked(int n) {
		loaded = Math.min(messages.size(), n);
	}
}
