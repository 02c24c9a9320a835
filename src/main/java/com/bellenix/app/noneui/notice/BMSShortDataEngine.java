package com.bellenix.app.noneui.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.bellenix.app.R;
import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.activity.NewChatActivity;
import com.bellenix.app.activity.RtvIncomingActivity;
import com.bellenix.app.activity.TaskDetailBillActivity;
import com.bellenix.app.activity.TaskDetailCheckinActivity;
import com.bellenix.app.activity.TaskDetailCommonActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.RTV.Config;
import com.bellenix.app.noneui.RTV.RtvManager;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.AssigneeProvider;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the short notices ("SD") the backend sends through the chat account "SD", files them
 * into DataStore.tasks or their outing's notices, refreshes the data behind them, updates badges,
 * posts the status-bar notification (id = sdType) and refreshes the open screens. It also owns the
 * chat connection listeners and the real-time voice manager.
 */
public class BMSShortDataEngine extends Service implements Handler.Callback
{
	static final String CHANNEL_ID = "bugle_notice";
	static final long REPLY_TIMEOUT = 15000;
	static final int FIRST_TAG = 0x40000000;
	static volatile boolean connected = false;

	HuanXinHelper helper;
	MessageListener messageListener;
	GroupChangeHandler groupListener;
	BMSShortDataEngine$BaiduMapSDKReceiver mapReceiver;

	// UI runnables and filing run on the main thread, notices one by one on the worker, and
	// server replies (and voice state machine messages) on the reply thread.
	Handler mainHandler;
	HandlerThread workThread;
	Handler workHandler;
	HandlerThread replyThread;
	Handler replyHandler;

	RtvManager rtv = null;
	volatile boolean destroyed = false;

	// reply tag -> the slot lock waiting for it, and tag -> arg1 of the reply
	final ConcurrentHashMap<Integer, Object> waiting = new ConcurrentHashMap<Integer, Object>();
	final ConcurrentHashMap<Integer, Integer> replies = new ConcurrentHashMap<Integer, Integer>();
	int nextTag = FIRST_TAG;
	// notices handed to the main thread but not filed yet
	final Set<String> inFlight = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	public static boolean isConnected()
	{
		return connected;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		MyApplication.putService("BMSShortDataEngine", this);

		mainHandler = new Handler(Looper.getMainLooper());
		workThread = new HandlerThread("BMSShortDataEngine");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		replyThread = new HandlerThread("BMSShortDataEngine-reply");
		replyThread.start();
		replyHandler = new Handler(replyThread.getLooper(), this);

		helper = new HuanXinHelper() {
			@Override
			protected void handleConnected()
			{
				onChatConnected();
			}

			@Override
			protected void handleDisconnected(int error)
			{
				onChatDisconnected(error);
			}

			@Override
			protected void handleConflict()
			{
				onChatLost("conflict");
			}

			@Override
			protected void handleUserRemoved()
			{
				onChatLost("user removed");
			}
		};
		helper.init2(getApplicationContext());
		messageListener = new MessageListener(this);
		helper.registerEventListener2(messageListener);
		groupListener = new GroupChangeHandler(this);
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);

		mapReceiver = new BMSShortDataEngine$BaiduMapSDKReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		filter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		registerReceiver(mapReceiver, filter);

		if (MyApplication.getUserSession() != null && MyApplication.getUserSession().getUserId() > 0)
			initRtvService();

		// Started while the chat is already logged in: the history is loaded now.
		if (EMChatManager.getInstance().isConnected())
			onChatConnected();
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		connected = false;
		helper.unregisterEventListener2(messageListener);
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		unregisterReceiver(mapReceiver);
		if (rtv != null)
			rtv.cancelAll();
		MyApplication.removeService("BMSShortDataEngine");
		workThread.quit();
		replyThread.quit();
		super.onDestroy();
	}

	// chat connection

	void onChatConnected()
	{
		if (destroyed)
			return;
		connected = true;
		workHandler.post(new Runnable() {
			@Override
			public void run()
			{
				reloadHistory();
			}
		});
	}

	void onChatDisconnected(int error)
	{
		if (destroyed)
			return;
		connected = false;
		Logger.log(Logger.levelWarn, "SD", "chat connection lost: " + error);
	}

	/**
	 * Logged in elsewhere, or the account was removed: the chat is logged out and the user is
	 * sent to the login screen.
	 */
	void onChatLost(String reason)
	{
		if (destroyed)
			return;
		connected = false;
		Logger.log(Logger.levelWarn, "SD", "chat connection closed: " + reason);
		EMChatManager.getInstance().logout();
		mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				MyApplication.getInstance().redoLogin(true, true);
			}
		});
	}

	/**
	 * Runs on the worker after the chat login: re-applies the pending read states, files the read
	 * notices of conversation "SD" and the last message of each private chat, then hands the newest
	 * unread notice on as a live one (which takes the unread ones before it along).
	 */
	void reloadHistory()
	{
		for (int i = 0; i < DataStore.pendingList.size(); i++) {
			try {
				BMSShortData.loadPendingMessage(i);
			} catch (RuntimeException e) {
				Logger.log(Logger.levelWarn, "SD", "bad pending status " + DataStore.pendingList.get(i));
			}
		}

		EMMessage newestUnread = null;
		EMConversation conv = EMChatManager.getInstance().getConversation("SD");
		if (conv != null) {
			for (EMMessage msg : conv.getAllMessages()) {
				if (msg.isUnread())
					newestUnread = msg;
				else if (!isFiled(msg.getMsgId()))
					new MessageProcessTask(this, msg, true).run();
			}
		}
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			if (c.isGroup() || "SD".equals(c.getUserName()))
				continue;
			EMMessage last = c.getLastMessage();
			if (last != null && !isFiled(last.getMsgId()))
				new MessageProcessTask(this, last, true).run();
		}
		if (newestUnread != null)
			new MessageProcessTask(this, newestUnread, false).run();

		final MainActivity main = (MainActivity) MyApplication.getActivity("MainActivity");
		final InHuodongTabActivity tab = (InHuodongTabActivity) MyApplication.getActivity("InHuodongTabActivity");
		if (main != null)
			mainHandler.post(new MainActivityRefreshTask(this, main));
		if (tab != null)
			mainHandler.post(new Runnable() {
				@Override
				public void run()
				{
					// the notice bar shows only while a notice of the outing is unread
					for (Object n : outingOf(tab.huodongId).getNotices()) {
						if (((BMSShortData) n).loadStatus() == 1) {
							tab.refreshTab(4);
							return;
						}
					}
				}
			});
	}

	// notices

	public void onMessageReceived(EMMessage msg, boolean fromHistory)
	{
		if (destroyed)
			return;
		workHandler.post(new MessageProcessTask(this, msg, fromHistory));
	}

	/**
	 * A notice from the history: filed only, with no alert.
	 */
	public void updateHistoryStatus(BMSShortData sd)
	{
		if (isFiled(sd.getEmMsgId()) || !inFlight.add(sd.getEmMsgId()))
			return;
		sd.loadStatus();
		deliver(sd, false, null);
	}

	/**
	 * A live notice: its data is refreshed first (on this worker thread), its read state queued,
	 * then it is filed, counted and notified on the main thread, followed by the screen refreshes.
	 */
	public void updateStatus(BMSShortData sd)
	{
		if (isFiled(sd.getEmMsgId()) || !inFlight.add(sd.getEmMsgId()))
			return;
		List<Runnable> ui = new ArrayList<Runnable>();
		refresh(sd, ui);

		BMSShortData.addPendingStatus(sd, sd.loadStatus());
		MyApplication.getInstance().startDbTask(null, 0, 183, null, null);

		// Processed notices are no longer unread, so the next live one does not take them along.
		if (sd.emMessage != null && "SD".equals(sd.emMessage.getFrom())) {
			try {
				EMChatManager.getInstance().ackMessageRead(sd.emMessage.getFrom(), sd.emMessage.getMsgId());
			} catch (Exception e) {
				Logger.log(Logger.levelWarn, "SD", "ack failed for " + sd.getEmMsgId());
			}
		}
		deliver(sd, true, ui);
	}

	void deliver(final BMSShortData sd, final boolean live, final List<Runnable> ui)
	{
		mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				boolean filed = file(sd);
				inFlight.remove(sd.getEmMsgId());
				if (!filed)
					return;
				if (live && sd.loadStatus() == 1) {
					countBadges(sd);
					notifyUser(sd);
				}
				if (ui != null) {
					for (Runnable r : ui)
						r.run();
				}
			}
		});
	}

	static boolean isConversationItem(BMSShortData sd)
	{
		return sd instanceof AckableMsg || sd instanceof NoticeResponseMsg || sd instanceof PrivateChatMsg
				|| sd instanceof OutingInviteResponseMsg;
	}

	static int activityIdOf(BMSShortData sd)
	{
		if (sd instanceof NoticeMsg)
			return ((NoticeMsg) sd).getActivityId();
		if (sd instanceof UserResponseMsg)
			return ((UserResponseMsg) sd).getActivityId();
		if (sd instanceof InviteOutingMsg)
			return ((InviteOutingMsg) sd).getActivityId();
		return -1;
	}

	/**
	 * True when a notice of this message is in the message list or in an outing's notices. Read
	 * from the worker while the main thread may add, so a change under the scan counts as "no".
	 */
	boolean isFiled(String msgId)
	{
		try {
			for (int i = 0; i < DataStore.tasks.size(); i++) {
				if (msgId.equals(((BMSShortData) DataStore.tasks.get(i)).getEmMsgId()))
					return true;
			}
			for (int i = 0; i < DataStore.activities.size(); i++) {
				ArrayList notices = ((Outting) DataStore.activities.valueAt(i)).getNotices();
				for (int j = 0; j < notices.size(); j++) {
					if (msgId.equals(((BMSShortData) notices.get(j)).getEmMsgId()))
						return true;
				}
			}
		} catch (RuntimeException e) {
		}
		return false;
	}

	/**
	 * Main thread. Conversation items go to DataStore.tasks (newest last; one private chat per
	 * peer), outing notices to their outing. Group chat messages are not filed.
	 */
	boolean file(BMSShortData sd)
	{
		if (sd instanceof GroupInstantMsg)
			return true;
		if (isFiled(sd.getEmMsgId()))
			return false;
		if (isConversationItem(sd)) {
			if (sd instanceof PrivateChatMsg && sd.getFromUser() != null) {
				for (int i = DataStore.tasks.size() - 1; i >= 0; i--) {
					BMSShortData old = (BMSShortData) DataStore.tasks.get(i);
					if (old instanceof PrivateChatMsg && sd.getFromUser().equals(old.getFromUser())) {
						if (old.getDate() != null && sd.getDate() != null && old.getDate().after(sd.getDate()))
							return false;
						DataStore.tasks.remove(i);
					}
				}
			}
			DataStore.tasks.add(sd);
			return true;
		}
		Outting o = (Outting) DataStore.activities.get(activityIdOf(sd));
		if (o == null) {
			Logger.log(Logger.levelWarn, "SD", String.format("no outing %d for notice %s", activityIdOf(sd),
					sd.getEmMsgId()));
			return false;
		}
		o.addNotice(sd);
		return true;
	}

	/**
	 * Main thread, live unread notices only. Left menu: huodong = friend profile status, xiaoxi =
	 * group status, pengyou = task status; outing tabs: hosted = profile status, joined =
	 * friendship status, invited = activity status.
	 */
	void countBadges(BMSShortData sd)
	{
		if (sd instanceof GroupInstantMsg) {
			Outting o = (Outting) DataStore.activities.get(activityIdOf(sd));
			if (o != null)
				o.setImUpdated(true, true);
			return;
		}
		if (isConversationItem(sd))
			DataStore.setGroupStatus(DataStore.getGroupStatus() + 1, true);
		if (sd instanceof FriendRequestData || sd instanceof FriendAddHandler)
			DataStore.setTaskStatus(DataStore.getTaskStatus() + 1, true);

		Outting o = (Outting) DataStore.activities.get(activityIdOf(sd));
		if (o == null)
			return;
		if (sd instanceof InviteOutingMsg) {
			o.isNew = true;
			DataStore.setActivityStatus(DataStore.getActivityStatus() + 1, true);
			DataStore.setFriendProfileStatus(DataStore.getFriendProfileStatus() + 1, true);
			return;
		}
		if (isConversationItem(sd) && !(sd instanceof OutingInviteResponseMsg))
			return;
		DataStore.setFriendProfileStatus(DataStore.getFriendProfileStatus() + 1, true);
		if (o.isOwner())
			DataStore.setProfileStatus(DataStore.getProfileStatus() + 1, true);
		else
			DataStore.setFriendshipStatus(DataStore.getFriendshipStatus() + 1, true);

		int t = sd.sdType;
		if (sd instanceof TaskNoticeMessage || sd instanceof TaskResponseMessage)
			o.setTaskUpdated(true, true);
		else if (sd instanceof GroupNoticeMsg || sd instanceof GroupNoticeResponseMsg)
			o.setImUpdated(true, true);
		else if (t == 14 || t == 17 || t == 39 || t == 40 || t == 41)
			o.setMemberUpdated(true, true);
		else
			o.setDetailUpdated(true, true);
	}

	/**
	 * Posts the status-bar notification under the notice's sdType, for the types the screens
	 * cancel: MainActivity 1, 2, 10, 12, 16, 17, 18, 41; InHuodongTabActivity 6, 8, 21, 23, 25, 27,
	 * 29, 31, 34, 35, 36; ChatActivity 10000.
	 */
	void notifyUser(BMSShortData sd)
	{
		int id = sd.sdType;
		Intent intent;
		String title = sd.getTitle();
		switch (id) {
		case 1:
		case 2:
		case 10:
		case 12:
		case 16:
		case 17:
		case 18:
		case 41:
			intent = new Intent(this, MainActivity.class);
			break;
		case 6:
		case 8:
		case 21:
		case 23:
		case 25:
		case 27:
		case 29:
		case 31:
		case 34:
		case 35:
		case 36:
			intent = new Intent(this, InHuodongTabActivity.class);
			intent.putExtra("huodong_id", activityIdOf(sd));
			break;
		case 10000:
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("from_id", sd.getUid());
			intent.putExtra("emfrom", sd.getFromUser());
			if (sd.getUserName() != null)
				title = sd.getUserName();
			break;
		default:
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getActivity(this, id, intent, flags);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			if (nm.getNotificationChannel(CHANNEL_ID) == null)
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
						NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(this, CHANNEL_ID);
		} else {
			b = new Notification.Builder(this);
		}
		int defaults = 0;
		if (MyApplication.getConfig() != null && MyApplication.getConfig().isSoundEnabled())
			defaults |= Notification.DEFAULT_SOUND;
		if (MyApplication.getConfig() != null && MyApplication.getConfig().isVibrateEnabled())
			defaults |= Notification.DEFAULT_VIBRATE;
		b.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(sd.getContent())
				.setTicker(sd.getContent()).setAutoCancel(true).setDefaults(defaults).setContentIntent(pi);
		if (sd.getDate() != null)
			b.setWhen(sd.getDate().getTime());
		nm.notify(id, b.build());
	}

	// data refresh (worker thread; each fetch waits for its reply)

	/**
	 * Fetches what the notice changed and collects the screen refreshes for the main thread.
	 */
	void refresh(BMSShortData sd, List<Runnable> ui)
	{
		MainActivity main = (MainActivity) MyApplication.getActivity("MainActivity");
		InHuodongTabActivity tab = (InHuodongTabActivity) MyApplication.getActivity("InHuodongTabActivity");
		int aid = activityIdOf(sd);
		if (tab != null && tab.huodongId != aid)
			tab = null;
		int t = sd.sdType;

		if (sd instanceof FriendRequestData) {
			TaskSlot slot = new TaskSlot(this);
			slot.request = (FriendRequestData) sd;
			slot.user = DataStore.getPersonOrNew(sd.getUid());
			slot.state = fetchProfile(slot.lock, slot.user, false);
			refreshFriends(main, ui);
		} else if (sd instanceof FriendAddHandler) {
			FriendSlot slot = new FriendSlot(this);
			slot.addHandler = (FriendAddHandler) sd;
			slot.user = DataStore.getPersonOrNew(sd.getUid());
			// accepted: the user is a friend now
			slot.pending = slot.addHandler.getResponseCode() == 0;
			if (slot.pending) {
				slot.user.setLoggedIn(true, true);
				slot.state = fetchProfile(slot.lock, slot.user, true);
			}
			refreshFriends(main, ui);
		} else if (sd instanceof InviteOutingMsg) {
			GroupSlot slot = new GroupSlot(this);
			slot.inviteMsg = (InviteOutingMsg) sd;
			slot.outting = outingOf(aid);
			slot.state = fetchOuting(slot.lock, slot.outting);
			slot.active = slot.state == 1;
			if (main != null) {
				ui.add(new MainActivityStatusTask(this, main));
				ui.add(new MainActivityRefreshTask(this, main));
			}
		} else if (sd instanceof OutingInviteResponseMsg) {
			ContactSlot slot = new ContactSlot(this);
			slot.response = (OutingInviteResponseMsg) sd;
			slot.outting = outingOf(aid);
			slot.state = fetchOuting(slot.lock, slot.outting);
			if (main != null) {
				ui.add(new MainActivityRefresher(this, slot.outting, main));
				ui.add(new MainActivityRefreshTask(this, main));
			}
			if (tab != null) {
				ui.add(new HuodongTabSelectTask(tab, 3));
				ui.add(new HuodongTabUpdateTask(this, tab));
			}
		} else if (sd instanceof PlainNoticeMsg) {
			if (main != null)
				ui.add(new MainActivityRefreshTask(this, main));
		} else if (sd instanceof PrivateChatMsg) {
			ChatActivity chat = (ChatActivity) MyApplication.getActivity("ChatActivity");
			NewChatActivity newChat = (NewChatActivity) MyApplication.getActivity("NewChatActivity");
			if (chat != null)
				ui.add(new ChatActivityRefresher(this, chat));
			if (newChat != null)
				ui.add(new NewChatActivityRefresher(this, newChat));
			if (main != null)
				ui.add(new MainActivityRefreshTask(this, main));
		} else if (sd instanceof OutingNoticeMsg) {
			refreshOutingNotice((OutingNoticeMsg) sd, aid, main, tab, ui);
		} else if (sd instanceof GroupNoticeAckMsg) {
			// invite into a group call, or a group call
			if (tab != null)
				ui.add(new InHuodongTabRefreshThree(this, tab));
			if (sd.getUid() != DataStore.getCurrentUserId())
				ui.add(incomingCall((GroupNoticeAckMsg) sd));
		} else if (sd instanceof GroupNoticeMsg) {
			refreshGroupNotice((GroupNoticeMsg) sd, aid);
			if (tab != null) {
				ui.add(new InHuodongTabRefreshOne(this, tab));
				ui.add(new HuodongTabSyncTask(this, tab));
			}
			if (main != null)
				ui.add(new MainActivityRedrawTask(this, main));
		} else if (sd instanceof GroupNoticeResponseMsg) {
			Object lock = new Object();
			Outting o = outingOf(aid);
			BmsGroup g = o.getGroup(((GroupNoticeResponseMsg) sd).groupId);
			if (g != null)
				fetchGroup(lock, g);
			if (tab != null) {
				ui.add(new InHuodongTabRefreshTwo(this, tab));
				ui.add(new HuodongTabSyncTask(this, tab));
			}
			if (main != null)
				ui.add(new MainActivityRedrawTask(this, main));
		} else if (sd instanceof TaskNoticeMessage) {
			refreshTaskNotice((TaskNoticeMessage) sd, aid, ui);
			if (tab != null) {
				ui.add(new HuodongTabSelectTask(tab, 2));
				ui.add(new HuodongTabSelectTask(tab, 4));
				ui.add(new HuodongTabRefreshTask(this, tab));
			}
			if (main != null)
				ui.add(new MainActivityRedrawTask(this, main));
		} else if (sd instanceof TaskResponseMessage) {
			TaskResponseMessage r = (TaskResponseMessage) sd;
			if (t == 22 && r.getResponse() == 0)
				ui.add(new SdAcceptToastTask(this, r));
			else if (t == 28)
				ui.add(new SdDeleteToastTask(this, r));
			else if (t == 32)
				ui.add(new SdUpdateToastTask(this, r));
			if (tab != null) {
				ui.add(new HuodongTabSelectTask(tab, 2));
				ui.add(new HuodongTabSelectTask(tab, 4));
				ui.add(new HuodongTabReloadTask(this, tab));
			}
			if (main != null)
				ui.add(new MainActivityRepaintTask(this, main));
		} else if (sd instanceof UserResponseNoticeMsg) {
			Outting o = outingOf(aid);
			fetchOuting(new Object(), o);
			if (t == 11)
				ui.add(new DeleteSuccessToast(this));
			else if (t == 13)
				ui.add(new ActivityUpdateNotifier(this));
			else if (((UserResponseNoticeMsg) sd).getResponse() == 0)
				ui.add(new JoinSuccessNotifier(this));
			else
				ui.add(new JoinFailureNotifier(this));
			if (main != null)
				ui.add(new MainActivityRefresher(this, o, main));
			if (tab != null) {
				ui.add(new HuodongTabSelectTask(tab, 1));
				ui.add(new HuodongTabSelectTask(tab, 4));
				ui.add(new HuodongTabNotifyTask(this, tab));
			}
		} else if (sd instanceof GroupInstantMsg) {
			if (tab != null)
				ui.add(new HuodongTabSelectTask(tab, 0));
			if (main != null)
				ui.add(new MainActivityRefresher(this, outingOf(aid), main));
		}
	}

	void refreshFriends(MainActivity main, List<Runnable> ui)
	{
		AddPengyouActivity add = (AddPengyouActivity) MyApplication.getActivity("AddPengyouActivity");
		if (add != null)
			ui.add(new AddFriendRefreshTask(this, add));
		if (main != null) {
			ui.add(new MainActivityUpdateTask(this, main));
			ui.add(new MainActivityRefreshTask(this, main));
		}
	}

	void refreshOutingNotice(OutingNoticeMsg n, int aid, MainActivity main, InHuodongTabActivity tab,
			List<Runnable> ui)
	{
		Outting o;
		int t = n.sdType;
		if (t == 39 || t == 40) {
			// a member joined or quit
			MemberSlot slot = new MemberSlot(this);
			slot.outingNotice = n;
			slot.user = DataStore.getPersonOrNew(n.getUid());
			if (!slot.user.isLoggedIn())
				fetchProfile(slot.lock, slot.user, false);
			o = outingOf(aid);
			slot.state = fetchOuting(slot.lock, o);
		} else if (t == 12 || t == 18) {
			VoteSlot slot = new VoteSlot(this);
			slot.outingNotice = n;
			slot.outting = outingOf(aid);
			slot.state = fetchOuting(slot.lock, slot.outting);
			o = slot.outting;
		} else {
			MessageSlot slot = new MessageSlot(this);
			slot.outingNotice = n;
			slot.outting = outingOf(aid);
			slot.state = fetchOuting(slot.lock, slot.outting);
			o = slot.outting;
		}
		if (main != null)
			ui.add(new MainActivityRefresher(this, o, main));
		if (tab != null) {
			ui.add(new HuodongTabSelectTask(tab, (t == 14 || t == 39 || t == 40 || t == 41) ? 3 : 1));
			ui.add(new HuodongTabSelectTask(tab, 4));
			ui.add(new HuodongTabNotifyTask(this, tab));
		}
	}

	/**
	 * 3 dismissed and 8 "you were removed" drop the group here; 5, 6 and 8 about someone else fetch
	 * it and make sure its chat group is in the local store.
	 */
	void refreshGroupNotice(GroupNoticeMsg n, int aid)
	{
		Outting o = outingOf(aid);
		int gid = n.getGroupId();
		if (n.sdType == 3 || (n.sdType == 8 && n.getUid() == DataStore.getCurrentUserId())) {
			TaskReplySlot slot = new TaskReplySlot(this);
			slot.groupNotice = n;
			slot.bmsGroup = o.getGroup(gid);
			if (slot.bmsGroup != null)
				slot.bmsGroup.unlink2();
			slot.state = 1;
			return;
		}
		TaskRequestSlot slot = new TaskRequestSlot(this);
		slot.groupNotice = n;
		slot.bmsGroup = o.getGroup(gid);
		if (slot.bmsGroup == null) {
			slot.bmsGroup = new BmsGroup(aid);
			slot.bmsGroup.setObjId(gid);
		}
		slot.state = fetchGroup(slot.lock, slot.bmsGroup);
		if (slot.state == 1 && slot.bmsGroup.imGroup.name != null)
			new GroupMembershipChecker(this, slot.bmsGroup).run();
	}

	/**
	 * Deleted tasks (29, 35) leave the outing; the others are fetched again by their type's loader.
	 */
	void refreshTaskNotice(TaskNoticeMessage n, int aid, List<Runnable> ui)
	{
		Outting o = outingOf(aid);
		int t = n.sdType;
		AssigneeProvider known = o.getTask(n.getTaskId());
		if (t == 29 || t == 35) {
			if (known != null) {
				((CommonTask) known).cancelReminder();
				o.removeTask(n.getTaskId());
			}
			return;
		}
		if (t == 25 || t == 36) {
			RecordSlot slot = new RecordSlot(this);
			slot.notice = n;
			slot.provider = known;
		} else if (t == 27) {
			ReportSlot slot = new ReportSlot(this);
			slot.notice = n;
			slot.provider = known;
		}

		String type = n.getTaskType();
		TaskLoader loader;
		if ("base".equals(type))
			loader = new CommonTaskLoader(this);
		else if ("checkin".equals(type))
			loader = new CheckinTaskLoader(this);
		else if ("vote".equals(type))
			loader = new VoteTaskLoader(this);
		else if ("checklist".equals(type))
			loader = new CheckListTaskLoader(this);
		else if ("bill".equals(type))
			loader = new BillTaskLoader(this);
		else
			return;
		loader.notice = n;
		int tag = newTag(loader.lock);
		loader.callback.load(replyHandler, tag);
		loader.state = await(loader.lock, tag);
		if (loader.state == 1)
			loader.detail.linkToOuting(loader.detail.getObjId());

		if ("bill".equals(type)) {
			TaskDetailBillActivity a = (TaskDetailBillActivity) MyApplication.getActivity("TaskDetailBillActivity");
			if (a != null)
				ui.add(new TaskBillReloadTask(a));
		} else if ("checkin".equals(type)) {
			TaskDetailCheckinActivity a = (TaskDetailCheckinActivity) MyApplication
					.getActivity("TaskDetailCheckinActivity");
			if (a != null)
				ui.add(new TaskCheckinReloadTask(a));
		} else if ("base".equals(type)) {
			TaskDetailCommonActivity a = (TaskDetailCommonActivity) MyApplication
					.getActivity("TaskDetailCommonActivity");
			if (a != null)
				ui.add(new TaskCommonReloadTask(a));
		}
	}

	Runnable incomingCall(final GroupNoticeAckMsg n)
	{
		return new Runnable() {
			@Override
			public void run()
			{
				Intent intent = new Intent(BMSShortDataEngine.this, RtvIncomingActivity.class);
				intent.putExtra("outing_id", n.getActivityId());
				intent.putExtra("group_id", n.getGroupId());
				intent.putExtra("caller_id", n.getUid());
				MyApplication.getInstance().startIntentActivity(intent);
			}
		};
	}

	/**
	 * The outing in DataStore, or a new one with only its id (stored once it was fetched).
	 */
	Outting outingOf(int aid)
	{
		Outting o = (Outting) DataStore.activities.get(aid);
		if (o == null) {
			o = new Outting(0);
			o.setObjId(aid);
		}
		return o;
	}

	int fetchOuting(Object lock, Outting o)
	{
		int tag = newTag(lock);
		MyApplication.getVbtsApiManager().getOutingDetail(replyHandler, tag, o, false, null, false);
		int state = await(lock, tag);
		if (state == 1 && DataStore.activities.get(o.getObjId()) == null)
			DataStore.putActivity(o);
		return state;
	}

	int fetchProfile(Object lock, UserProfile user, boolean friend)
	{
		int tag = newTag(lock);
		if (friend)
			MyApplication.getVbtsApiManager().getFriendDetail(replyHandler, tag, user);
		else
			MyApplication.getVbtsApiManager().getOtherPeopleDetail(replyHandler, tag, user);
		return await(lock, tag);
	}

	int fetchGroup(Object lock, BmsGroup g)
	{
		int tag = newTag(lock);
		MyApplication.getVbtsApiManager().getGroupDetail(replyHandler, tag, g, false, null, false);
		return await(lock, tag);
	}

	synchronized int newTag(Object lock)
	{
		int tag = nextTag++;
		waiting.put(tag, lock);
		return tag;
	}

	/**
	 * Waits for the reply tagged tag: 1 when it reports success (arg1 0), 2 on failure or after
	 * REPLY_TIMEOUT.
	 */
	int await(Object lock, int tag)
	{
		long end = System.currentTimeMillis() + REPLY_TIMEOUT;
		synchronized (lock) {
			long left;
			while (!replies.containsKey(tag) && (left = end - System.currentTimeMillis()) > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		waiting.remove(tag);
		Integer ret = replies.remove(tag);
		if (ret == null) {
			Logger.log(Logger.levelWarn, "SD", "no reply for request " + tag);
			return 2;
		}
		return ret.intValue() == 0 ? 1 : 2;
	}

	/**
	 * Reply thread: server replies wake their waiting slot; anything else comes from the voice
	 * state machine and goes on to the voice screen's handler.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what >= FIRST_TAG) {
			// a reply that comes after its wait timed out is dropped
			Object lock = waiting.get(msg.what);
			if (lock != null) {
				synchronized (lock) {
					replies.put(msg.what, msg.arg1);
					lock.notifyAll();
				}
			}
			return true;
		}
		Handler h = MyApplication.getHandler2("RtvActivity");
		if (h != null)
			Message.obtain(h, msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
		return true;
	}

	// real-time voice

	public void initRtvService()
	{
		rtv = RtvManager.getInstance(replyHandler);
		rtv.setLogonParams(MyApplication.getUserSession().getUserId(), Config.hostName, Config.portY,
				Config.bufferMillis);
	}

	/**
	 * Joins (selects) the group's voice channel.
	 */
	public void requestRtv(BmsGroup group)
	{
		if (rtv == null)
			initRtvService();
		rtv.sendLogon(MyApplication.getUserSession().getUserId(), group.getObjId(), true, group);
	}

	/**
	 * Asks for the floor in the group, pre-empting.
	 */
	public void enableGroupSpeaking(BmsGroup group)
	{
		if (rtv == null)
			initRtvService();
		rtv.sendMode(group.getObjId(), true);
	}

	/**
	 * Releases the floor in the group.
	 */
	public void unlockGroupSpeaking(BmsGroup group)
	{
		if (rtv == null)
			initRtvService();
		rtv.sendRelease(group.getObjId());
	}

	/**
	 * Leaves the group's voice channel; the last group left also logs off.
	 */
	public void quitRtv(BmsGroup group)
	{
		if (rtv == null)
			initRtvService();
		rtv.sendQuery(group.getObjId());
	}
}
