// Stand-in for the Easemob chat server: one in-memory relay shared by every client in the process.
// The backend stand-in makes accounts and groups and sends notices through the public static
// methods; EMChatManager, EMGroupManager and EMConversation keep each user's state here (one user
// is logged in at a time). All state is guarded by LOCK; callbacks and listener calls run on one
// worker thread, in order, never under the lock. Files live under java.io.tmpdir/emrelay-<id>:
// "files" holds the relay's copies, "users/<name>" each user's downloads.
package com.easemob.chat;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.exceptions.EaseMobException;

public class EMRelay {
	/** Error codes given to EMCallBack.onError. */
	static final int ERROR_NOT_LOGGED_IN = 1;
	static final int ERROR_UNKNOWN_USER = 2;
	static final int ERROR_WRONG_PASSWORD = 3;
	static final int ERROR_NO_RECIPIENT = 4;
	static final int ERROR_FILE = 5;

	static final Object LOCK = new Object();

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "EMRelay-worker");
			t.setDaemon(true);
			return t;
		}
	});

	/** The relay's folder, one per process, so that relays running at the same time keep apart. */
	private static final String ROOT_NAME = "emrelay-" + UUID.randomUUID();

	private static final AtomicLong lastMsgId = new AtomicLong(System.currentTimeMillis());

	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private static final Map<String, Client> clients = new HashMap<String, Client>();
	private static String currentUser;
	/** False while the logged-in user's connection is down; messages for them wait as offline ones. */
	private static boolean online = true;

	/** What one user's device keeps. */
	private static class Client {
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final Map<String, EMGroup> localGroups = new LinkedHashMap<String, EMGroup>();
		final Set<String> blocked = new HashSet<String>();
		/** Messages that arrived while the user was not logged in, for the offline event. */
		final List<EMMessage> offline = new ArrayList<EMMessage>();

		/** The conversation with name, made on demand. */
		EMConversation conversation(String name, boolean group) {
			EMConversation conv = conversations.get(name);
			if (conv == null) {
				conv = new EMConversation(name, group);
				conversations.put(name, conv);
			}
			return conv;
		}
	}

	/** One recipient's copy of a message. */
	private static class Delivery {
		final String user;
		final EMMessage msg;

		Delivery(String user, EMMessage msg) {
			this.user = user;
			this.msg = msg;
		}
	}

	// ---------------------------------------------------------------- server side (public)

	/** Creates the account, or sets its password when it exists. */
	public static void registerUser(String username, String password) {
		synchronized (LOCK) {
			accounts.put(username, password);
		}
	}

	/**
	 * Creates (or replaces) the group; the owner is a member. A logged-in member other than the
	 * owner gets onInvitationReceived.
	 */
	public static void createGroup(String groupId, String groupName, String description, String owner,
			Collection<String> members) {
		List<String> added = new ArrayList<String>();
		synchronized (LOCK) {
			EMGroup g = new EMGroup(groupId, groupName, description, owner);
			g.members.add(owner);
			for (String m : members) {
				if (!g.members.contains(m)) {
					g.members.add(m);
					added.add(m);
				}
			}
			groups.put(groupId, g);
		}
		announceInvitations(groupId, groupName, owner, added);
	}

	/** Adds the members not yet in the group; a logged-in new member gets onInvitationReceived. */
	public static void addGroupMembers(String groupId, Collection<String> members) {
		List<String> added = new ArrayList<String>();
		String name;
		String owner;
		synchronized (LOCK) {
			EMGroup g = groupLocked(groupId);
			for (String m : members) {
				if (!g.members.contains(m)) {
					g.members.add(m);
					added.add(m);
				}
			}
			name = g.getGroupName();
			owner = g.getOwner();
		}
		announceInvitations(groupId, name, owner, added);
	}

	/** Removes the member, who also loses the group from their device; if logged in, onUserRemoved. */
	public static void removeGroupMember(String groupId, String member) {
		final String name;
		boolean tell;
		synchronized (LOCK) {
			EMGroup g = groupLocked(groupId);
			if (!g.members.remove(member))
				return;
			forgetGroupLocked(member, groupId);
			name = g.getGroupName();
			tell = member.equals(currentUser);
		}
		if (tell) {
			final String gid = groupId;
			WORKER.execute(new Runnable() {
				@Override
				public void run() {
					for (GroupChangeListener l : EMGroupManager.getInstance().listeners)
						l.onUserRemoved(gid, name);
				}
			});
		}
	}

	/** Deletes the group from the relay and its members' devices; a logged-in member gets onGroupDestroy. */
	public static void destroyGroup(final String groupId) {
		final String name;
		boolean tell;
		synchronized (LOCK) {
			EMGroup g = groups.remove(groupId);
			if (g == null)
				return;
			for (String m : g.members)
				forgetGroupLocked(m, groupId);
			name = g.getGroupName();
			tell = currentUser != null && g.members.contains(currentUser);
		}
		if (tell) {
			WORKER.execute(new Runnable() {
				@Override
				public void run() {
					for (GroupChangeListener l : EMGroupManager.getInstance().listeners)
						l.onGroupDestroy(groupId, name);
				}
			});
		}
	}

	/**
	 * Sends a TXT message from "from" (need not be an account, e.g. "SD") to a user or a group, with
	 * the ext attributes (Integer or String values). The copies are in the recipients'
	 * conversations when this returns; the listeners hear of them on the worker. Returns the
	 * message id. Throws IllegalArgumentException when the user or group is unknown.
	 */
	public static String sendText(String from, String to, boolean toGroup, String text, Map<String, Object> ext) {
		EMMessage msg = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.SEND);
		msg.from = from;
		msg.to = to;
		msg.chatType = toGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
		msg.body = new TextMessageBody(text);
		if (ext != null) {
			for (Map.Entry<String, Object> e : ext.entrySet())
				msg.setAttributeObject(e.getKey(), e.getValue());
		}
		List<Delivery> deliveries = new ArrayList<Delivery>();
		synchronized (LOCK) {
			if (!deliverLocked(msg, deliveries))
				throw new IllegalArgumentException("no " + (toGroup ? "group " : "user ") + to);
			msg.status = EMMessage.Status.SUCCESS;
			msg.isDelivered = !deliveries.isEmpty();
			clientLocked(from).conversation(to, toGroup).addLocked(msg);
		}
		announce(deliveries);
		return msg.msgId;
	}

	/**
	 * Forgets accounts, groups, conversations, the login, the relay's files and every listener
	 * registered with EMChatManager and EMGroupManager.
	 */
	public static void reset() {
		synchronized (LOCK) {
			accounts.clear();
			groups.clear();
			clients.clear();
			currentUser = null;
			online = true;
		}
		EMChatManager.getInstance().connectionListeners.clear();
		EMChatManager.getInstance().eventListeners.clear();
		EMGroupManager.getInstance().listeners.clear();
		deleteTree(root());
	}

	/** The logged-in user's connection drops with the error code given; the login stays. */
	public static void dropConnection(final int error) {
		synchronized (LOCK) {
			online = false;
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener l : EMChatManager.getInstance().connectionListeners)
					l.onDisconnected(error);
			}
		});
	}

	/** The dropped connection is back: onConnected, then an offline event with what came meanwhile. */
	public static void restoreConnection() {
		final List<EMMessage> offline;
		synchronized (LOCK) {
			online = true;
			Client c = currentLocked();
			offline = c == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(c.offline);
			if (c != null)
				c.offline.clear();
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener l : EMChatManager.getInstance().connectionListeners)
					l.onConnected();
				if (!offline.isEmpty())
					notifyListeners(EMNotifierEvent.Event.EventOfflineMessage, offline);
			}
		});
	}

	/** The logged-in account logs in on another device: this one is logged out and told so (-1014). */
	public static void loginElsewhere() {
		synchronized (LOCK) {
			currentUser = null;
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener l : EMChatManager.getInstance().connectionListeners)
					l.onDisconnected(-1014);
			}
		});
	}

	// ---------------------------------------------------------------- client side (package)

	static String nextMsgId() {
		return String.valueOf(lastMsgId.incrementAndGet());
	}

	static String currentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	static boolean connected() {
		synchronized (LOCK) {
			return currentUser != null && online;
		}
	}

	static File root() {
		return new File(System.getProperty("java.io.tmpdir"), ROOT_NAME);
	}

	static File filesDir() {
		return new File(root(), "files");
	}

	private static File userDir(String user) {
		return new File(new File(root(), "users"), user);
	}

	/** Checks the account on the worker; on success: current user, onConnected, onSuccess, offline event. */
	static void login(final String user, final String password, final EMCallBack callback) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				int error = 0;
				List<EMMessage> offline = null;
				synchronized (LOCK) {
					String known = accounts.get(user);
					if (known == null) {
						error = ERROR_UNKNOWN_USER;
					} else if (!known.equals(password)) {
						error = ERROR_WRONG_PASSWORD;
					} else {
						currentUser = user;
						online = true;
						Client c = clientLocked(user);
						offline = new ArrayList<EMMessage>(c.offline);
						c.offline.clear();
					}
				}
				if (error != 0) {
					if (callback != null)
						callback.onError(error, error == ERROR_UNKNOWN_USER ? "user " + user + " not found"
								: "wrong password for " + user);
					return;
				}
				for (EMConnectionListener l : EMChatManager.getInstance().connectionListeners)
					l.onConnected();
				if (callback != null)
					callback.onSuccess();
				if (!offline.isEmpty())
					notifyListeners(EMNotifierEvent.Event.EventOfflineMessage, offline);
			}
		});
	}

	static void logout(final EMCallBack callback) {
		synchronized (LOCK) {
			currentUser = null;
		}
		if (callback != null) {
			WORKER.execute(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	/**
	 * Puts the message in the sender's conversation now (INPROGRESS); on the worker: uploads its
	 * file, delivers it, fetches voice and image files for the recipients, then SUCCESS and
	 * onSuccess, or FAIL and onError.
	 */
	static void send(final EMMessage msg, final EMCallBack callback) {
		final String user;
		synchronized (LOCK) {
			user = currentUser;
			msg.direct = EMMessage.Direct.SEND;
			msg.status = EMMessage.Status.INPROGRESS;
			msg.progress = 0;
			if (user != null) {
				msg.from = user;
				if (msg.to != null)
					clientLocked(user).conversation(msg.to, msg.chatType == EMMessage.ChatType.GroupChat).addLocked(msg);
			}
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					fail(msg, callback, ERROR_NOT_LOGGED_IN, "not logged in");
					return;
				}
				if (msg.to == null) {
					fail(msg, callback, ERROR_NO_RECIPIENT, "no recipient");
					return;
				}
				if (msg.body instanceof FileMessageBody) {
					if (!upload(msg)) {
						fail(msg, callback, ERROR_FILE, "cannot read " + ((FileMessageBody) msg.body).localUrl);
						return;
					}
					msg.progress = 100;
					if (callback != null)
						callback.onProgress(100, null);
				}
				List<Delivery> deliveries = new ArrayList<Delivery>();
				boolean known;
				synchronized (LOCK) {
					known = deliverLocked(msg, deliveries);
				}
				if (!known) {
					fail(msg, callback, ERROR_NO_RECIPIENT, "no user or group " + msg.to);
					return;
				}
				for (Delivery d : deliveries) {
					if (d.msg.type == EMMessage.Type.VOICE || d.msg.type == EMMessage.Type.IMAGE)
						fetch(d.msg);
					else if (d.msg.type == EMMessage.Type.VIDEO)
						fetchThumb((VideoMessageBody) d.msg.body);
				}
				msg.isDelivered = !deliveries.isEmpty();
				msg.progress = 100;
				msg.status = EMMessage.Status.SUCCESS;
				if (callback != null)
					callback.onSuccess();
				announce(deliveries);
			}
		});
	}

	private static void fail(EMMessage msg, EMCallBack callback, int code, String text) {
		msg.status = EMMessage.Status.FAIL;
		if (callback != null)
			callback.onError(code, text);
	}

	/**
	 * Downloads the file of a received message to its local URL in the calling thread: INPROGRESS
	 * with progress, then SUCCESS or FAIL.
	 */
	static void fetch(final EMMessage msg) {
		if (!(msg.body instanceof FileMessageBody))
			return;
		FileMessageBody body = (FileMessageBody) msg.body;
		if (body.remoteUrl == null || body.localUrl == null) {
			msg.status = EMMessage.Status.FAIL;
			return;
		}
		msg.status = EMMessage.Status.INPROGRESS;
		msg.progress = 0;
		new HttpFileManager(null, EMChatConfig.getInstance().getStorageUrl()).downloadFile(body.remoteUrl,
				body.localUrl, EMChatConfig.getInstance().APPKEY, null, new CloudOperationCallback() {
					@Override
					public void onSuccess(String result) {
						msg.progress = 100;
						msg.status = EMMessage.Status.SUCCESS;
					}

					@Override
					public void onError(String message) {
						msg.status = EMMessage.Status.FAIL;
					}

					@Override
					public void onProgress(int progress) {
						msg.progress = progress;
					}
				});
		if (body instanceof VideoMessageBody)
			fetchThumb((VideoMessageBody) body);
	}

	private static void fetchThumb(VideoMessageBody body) {
		if (body.thumbRemoteUrl == null || body.localThumb == null)
			return;
		new HttpFileManager(null, EMChatConfig.getInstance().getStorageUrl()).downloadFile(body.thumbRemoteUrl,
				body.localThumb, EMChatConfig.getInstance().APPKEY, null, new CloudOperationCallback() {
					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onError(String message) {
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}

	/** Copies the body's file (and a video's thumbnail) into the relay and sets the remote URLs. */
	private static boolean upload(EMMessage msg) {
		FileMessageBody body = (FileMessageBody) msg.body;
		File src = body.localUrl != null ? new File(body.localUrl) : null;
		if (src == null || !src.isFile())
			return false;
		try {
			body.remoteUrl = copyIn(src, msg.msgId + "-" + src.getName());
			if (body instanceof ImageMessageBody)
				((ImageMessageBody) body).secret = UUID.randomUUID().toString();
			if (body instanceof VideoMessageBody) {
				VideoMessageBody video = (VideoMessageBody) body;
				if (video.localThumb != null && new File(video.localThumb).isFile())
					video.thumbRemoteUrl = copyIn(new File(video.localThumb), msg.msgId + "-thumb-"
							+ new File(video.localThumb).getName());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String copyIn(File src, String name) throws IOException {
		File dst = new File(filesDir(), name);
		dst.getParentFile().mkdirs();
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return dst.toURI().toString();
	}

	/**
	 * Puts a received copy in the conversation of each recipient: the group's members (but those
	 * who blocked it), or the user; never the sender. A file body's local URL points into the
	 * recipient's folder. False when the user or group is unknown.
	 */
	private static boolean deliverLocked(EMMessage msg, List<Delivery> deliveries) {
		boolean toGroup = msg.chatType == EMMessage.ChatType.GroupChat;
		Collection<String> recipients;
		if (toGroup) {
			EMGroup g = groups.get(msg.to);
			if (g == null)
				return false;
			recipients = new ArrayList<String>(g.members);
		} else {
			if (!accounts.containsKey(msg.to))
				return false;
			recipients = Collections.singletonList(msg.to);
		}
		for (String user : recipients) {
			// a member who blocked the group gets none of its messages
			if (user.equals(msg.from) || (toGroup && clients.containsKey(user) && clients.get(user).blocked.contains(msg.to)))
				continue;
			EMMessage copy = msg.receivedCopy();
			if (copy.body instanceof FileMessageBody) {
				FileMessageBody body = (FileMessageBody) copy.body;
				body.localUrl = new File(userDir(user), msg.msgId + "-" + body.fileName).getPath();
				if (body instanceof VideoMessageBody) {
					VideoMessageBody video = (VideoMessageBody) body;
					video.localThumb = video.thumbRemoteUrl == null ? null
							: new File(userDir(user), new File(URI.create(video.thumbRemoteUrl)).getName()).getPath();
				}
			}
			clientLocked(user).conversation(toGroup ? msg.to : msg.from, toGroup).addLocked(copy);
			deliveries.add(new Delivery(user, copy));
		}
		return true;
	}

	/**
	 * Tells the listeners of a logged-in recipient (new message event, on the worker); keeps the
	 * copies of the others for their next login. Blocked groups tell nobody.
	 */
	private static void announce(List<Delivery> deliveries) {
		final List<EMMessage> live = new ArrayList<EMMessage>();
		synchronized (LOCK) {
			for (Delivery d : deliveries) {
				Client c = clients.get(d.user);
				if (c == null || (d.msg.chatType == EMMessage.ChatType.GroupChat && c.blocked.contains(d.msg.to)))
					continue;
				if (d.user.equals(currentUser) && online)
					live.add(d.msg);
				else
					c.offline.add(d.msg);
			}
		}
		if (live.isEmpty())
			return;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (EMMessage m : live)
					notifyListeners(EMNotifierEvent.Event.EventNewMessage, m);
			}
		});
	}

	private static void notifyListeners(EMNotifierEvent.Event event, Object data) {
		for (EMEventListener l : EMChatManager.getInstance().eventListeners)
			l.onEvent(new EMNotifierEvent(event, data));
	}

	private static void announceInvitations(final String groupId, final String groupName, final String owner,
			List<String> added) {
		String user = currentUser();
		if (user == null || user.equals(owner) || !added.contains(user))
			return;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (GroupChangeListener l : EMGroupManager.getInstance().listeners)
					l.onInvitationReceived(groupId, groupName, owner, "");
			}
		});
	}

	private static EMGroup groupLocked(String groupId) {
		EMGroup g = groups.get(groupId);
		if (g == null)
			throw new IllegalArgumentException("no group " + groupId);
		return g;
	}

	private static void forgetGroupLocked(String user, String groupId) {
		Client c = clients.get(user);
		if (c != null) {
			c.localGroups.remove(groupId);
			c.blocked.remove(groupId);
		}
	}

	private static Client clientLocked(String user) {
		Client c = clients.get(user);
		if (c == null) {
			c = new Client();
			clients.put(user, c);
		}
		return c;
	}

	/** The logged-in user's device, or null. */
	private static Client currentLocked() {
		return currentUser == null ? null : clientLocked(currentUser);
	}

	private static Client currentOrThrowLocked() throws EaseMobException {
		if (currentUser == null)
			throw new EaseMobException("not logged in");
		return clientLocked(currentUser);
	}

	// conversations of the logged-in user

	/** Creates it on demand; without a login, a conversation that is not kept. */
	static EMConversation conversation(String name, Boolean group) {
		synchronized (LOCK) {
			boolean isGroup = group != null ? group.booleanValue() : groups.containsKey(name);
			Client c = currentLocked();
			return c == null ? new EMConversation(name, isGroup) : c.conversation(name, isGroup);
		}
	}

	static Hashtable<String, EMConversation> allConversations() {
		synchronized (LOCK) {
			Client c = currentLocked();
			Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
			if (c != null)
				all.putAll(c.conversations);
			return all;
		}
	}

	static void loadAllConversations(int newest) {
		synchronized (LOCK) {
			Client c = currentLocked();
			if (c != null)
				for (EMConversation conv : c.conversations.values())
					conv.loadNewestLocked(newest);
		}
	}

	static boolean deleteConversation(String name, boolean group) {
		synchronized (LOCK) {
			Client c = currentLocked();
			EMConversation conv = c == null ? null : c.conversations.get(name);
			if (conv == null || conv.isGroup() != group)
				return false;
			c.conversations.remove(name);
			return true;
		}
	}

	static boolean clearConversation(String name) {
		synchronized (LOCK) {
			Client c = currentLocked();
			EMConversation conv = c == null ? null : c.conversations.get(name);
			if (conv == null)
				return false;
			conv.clearLocked();
			return true;
		}
	}

	static EMMessage findMessage(String msgId) {
		synchronized (LOCK) {
			return findLocked(currentLocked(), msgId);
		}
	}

	private static EMMessage findLocked(Client c, String msgId) {
		if (c == null)
			return null;
		for (EMConversation conv : c.conversations.values()) {
			EMMessage m = conv.findLocked(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	/** Keeps the message in the logged-in user's conversation with its peer if it is not there. */
	static void saveMessage(EMMessage msg) {
		synchronized (LOCK) {
			Client c = currentLocked();
			if (c == null || findLocked(c, msg.msgId) != null)
				return;
			boolean group = msg.chatType == EMMessage.ChatType.GroupChat;
			String peer = group || msg.direct == EMMessage.Direct.SEND ? msg.to : msg.from;
			if (peer != null)
				c.conversation(peer, group).addLocked(msg);
		}
	}

	/** Marks the logged-in user's copy read and the sender's copy acked. */
	static void ackMessageRead(String from, String msgId) throws EaseMobException {
		synchronized (LOCK) {
			EMMessage mine = findLocked(currentOrThrowLocked(), msgId);
			if (mine != null)
				mine.unread = false;
			EMMessage theirs = findLocked(clients.get(from), msgId);
			if (theirs != null && theirs.direct == EMMessage.Direct.SEND)
				theirs.isAcked = true;
		}
	}

	// groups of the logged-in user

	static List<EMGroup> localGroups() {
		synchronized (LOCK) {
			Client c = currentLocked();
			return c == null ? new ArrayList<EMGroup>() : new ArrayList<EMGroup>(c.localGroups.values());
		}
	}

	static EMGroup localGroup(String groupId) {
		synchronized (LOCK) {
			Client c = currentLocked();
			return c == null ? null : c.localGroups.get(groupId);
		}
	}

	static EMGroup groupFromServer(String groupId) throws EaseMobException {
		synchronized (LOCK) {
			EMGroup g = groups.get(groupId);
			if (g == null)
				throw new EaseMobException("group " + groupId + " not found");
			Client c = currentLocked();
			return g.copy(c != null && c.blocked.contains(groupId));
		}
	}

	static void storeLocalGroup(EMGroup group) {
		synchronized (LOCK) {
			Client c = currentLocked();
			if (c == null || group == null)
				return;
			group.msgBlocked = c.blocked.contains(group.getGroupId());
			c.localGroups.put(group.getGroupId(), group);
		}
	}

	/** The groups the logged-in user is a member of; they replace the device's stored groups. */
	static List<EMGroup> groupsFromServer() throws EaseMobException {
		synchronized (LOCK) {
			Client c = currentOrThrowLocked();
			c.localGroups.clear();
			for (EMGroup g : groups.values())
				if (g.members.contains(currentUser))
					c.localGroups.put(g.getGroupId(), g.copy(c.blocked.contains(g.getGroupId())));
			return new ArrayList<EMGroup>(c.localGroups.values());
		}
	}

	static void setBlocked(String groupId, boolean blocked) throws EaseMobException {
		synchronized (LOCK) {
			Client c = currentOrThrowLocked();
			if (!groups.containsKey(groupId))
				throw new EaseMobException("group " + groupId + " not found");
			if (blocked)
				c.blocked.add(groupId);
			else
				c.blocked.remove(groupId);
			EMGroup local = c.localGroups.get(groupId);
			if (local != null)
				local.msgBlocked = blocked;
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		f.delete();
	}
}
