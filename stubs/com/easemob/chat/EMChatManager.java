// Stand-in for the Easemob chat SDK's chat manager: login, listeners, conversations and messages
// of the logged-in user, kept in the in-process relay (EMRelay). Callbacks and listeners are
// called on the relay's worker thread.
package com.easemob.chat;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener))
			connectionListeners.add(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener))
			eventListeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * Checks the account the relay knows. Success: the user becomes the logged-in user, then
	 * onConnected, callback.onSuccess and an offline event with the messages that came meanwhile.
	 * Failure: callback.onError(2 unknown user | 3 wrong password, text).
	 */
	public void login(String username, String password, EMCallBack callback) {
		EMRelay.login(username, password, callback);
	}

	public void logout() {
		EMRelay.logout(null);
	}

	public void logout(EMCallBack callback) {
		EMRelay.logout(callback);
	}

	public boolean isConnected() {
		return EMRelay.connected();
	}

	/** Loads the newest getNumberOfMessagesLoaded() messages of each conversation. */
	public void loadAllConversations() {
		EMRelay.loadAllConversations(options.getNumberOfMessagesLoaded());
	}

	/** The conversation with a user or group (a group when the relay has a group by that id). */
	public EMConversation getConversation(String username) {
		return EMRelay.conversation(username, null);
	}

	public EMConversation getConversation(String username, boolean isGroup) {
		return EMRelay.conversation(username, Boolean.valueOf(isGroup));
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return EMRelay.allConversations();
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return EMRelay.deleteConversation(username, isGroup);
	}

	public boolean clearConversation(String username) {
		return EMRelay.clearConversation(username);
	}

	/** A message of the logged-in user by id, or null. */
	public EMMessage getMessage(String msgId) {
		return EMRelay.findMessage(msgId);
	}

	/** Keeps the message in its conversation if it is not there; changes to it are kept as made. */
	public void saveMessage(EMMessage message) {
		EMRelay.saveMessage(message);
	}

	/**
	 * Sends the message from the logged-in user; it joins the conversation at once. The callback
	 * (may be null) hears onProgress for files, then onSuccess or onError, on the worker.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		EMRelay.send(message, callback);
	}

	/** Marks the message read here and acked on the sender's side. */
	public void ackMessageRead(String from, String msgId) throws EaseMobException {
		EMRelay.ackMessageRead(from, msgId);
	}

	public void setMessageListened(EMMessage message) {
		message.listened = true;
	}

	/** Downloads a received message's file to its local URL, in the calling thread. */
	public void asyncFetchMessage(EMMessage message) {
		EMRelay.fetch(message);
	}

	/** A screen came to the front; the relay shows no notifications, so there is nothing to do. */
	public void activityResumed() {
	}
}
