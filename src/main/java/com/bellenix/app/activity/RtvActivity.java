package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.bellenix.app.R;
import com.bellenix.app.adapter.ChatAdapter;
import com.bellenix.app.adapter.VoicePlayClickListener;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.RTV.RtvPayload;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A group's real-time voice screen: the push-to-talk panel over the group's chat. Opening it joins
 * the group's voice channel through the notice engine, leaving it leaves the channel. The engine
 * forwards the voice state machine's messages to the handler registered as "RtvActivity".
 * Extras: groupName (String), groupId (String, the chat group), bmsGroupId (int), outingId (int).
 */
public class RtvActivity extends BaseActivity implements Handler.Callback, EMEventListener,
		TextView.OnEditorActionListener {
	/** Sent to the own handler when the status strip must be redrawn (setRtvState on any thread). */
	static final int MSG_SHOW_STATE = 1;

	/** The group whose voice channel the screen joined, left by releaseEngine. */
	static BmsGroup joinedGroup;

	Handler handler;
	BmsGroup group;
	/** The group the join requests and invitations are for. */
	BmsGroup targetId;
	String groupName;
	String groupId;
	int bmsGroupId;
	int outingId;

	// push-to-talk panel
	View pttButton;
	View pttOverlay;
	TextView pttLabel;
	ImageView pttIcon;
	View pttWaitView;
	/**
	 * 0 idle, 1 another member talks, 2 talking, 3 locked (not in the channel yet), 4 pre-empting,
	 * 5 asking for the floor, 6 talking after a pre-empt.
	 */
	int pttState = 3;
	Runnable pttDelayedRunnable;
	boolean keyboardMode;
	View keyboardModeButton;
	View pttModeButton;
	View inputBar;
	EditText editText;

	// status strip
	View requestIndicator;
	ImageView statusIcon;
	TextView statusText;
	/** 0 nothing pending, 5 a join request is on its way. */
	int rtvState;
	/** What the strip says while nothing is pending. */
	String statusLine = "未加入实时语音";
	View topBar;
	View idleView;
	View idleHintView;
	View talkView;
	TextView talkHintView;
	View statusHintView;
	TextView memberCountView;
	EditText searchView;
	Timer stateTimer = new Timer(true);
	TimerTask stateTask;

	// outing notice and group description
	TextView noticeText;
	View noticeToggleButton;
	boolean noticeExpanded;
	TextView descText;
	View descToggleButton;
	boolean descExpanded;

	/** Voice channel events (members coming and going), newest last. */
	List<String> requestQueue = new ArrayList<String>();
	View requestBar;
	TextView requestText;

	/** uid -> JOINED, ACTIVE or BUSY, as the state machine last reported the channel. */
	SparseArray members = new SparseArray();
	AlertDialog memberDialog;

	// group chat
	ChatAdapter chatAdapter;
	EMConversation conversation;
	/** 1 single chat, otherwise a group chat; here always a group chat. */
	int chatType = 2;
	ListView listView;
	View loadingView;
	boolean isLoading;
	boolean haveMoreData = true;
	Runnable pendingRunnable;
	/** The voice message playing or played last. */
	public String playMsgId;

	/**
	 * Leaves the voice channel the screen joined.
	 */
	static void releaseEngine(BMSShortDataEngine engine) {
		if (joinedGroup != null) {
			engine.quitRtv(joinedGroup);
			joinedGroup = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rtv);
		getSupportActionBar().hide();

		groupName = getIntent().getStringExtra("groupName");
		groupId = getIntent().getStringExtra("groupId");
		bmsGroupId = getIntent().getIntExtra("bmsGroupId", -1);
		outingId = getIntent().getIntExtra("outingId", -1);
		group = DataStore.getActivityDetail(outingId, bmsGroupId);
		if (group == null) {
			Toast.makeText(this, "群组不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		targetId = group;
		if (groupName == null)
			groupName = group.name;
		if (groupId == null)
			groupId = group.imGroup.name;

		topBar = findViewById(R.id.rtv_top_bar);
		((TextView) findViewById(R.id.rtv_title)).setText(groupName);
		memberCountView = (TextView) findViewById(R.id.rtv_member_count);
		searchView = (EditText) findViewById(R.id.rtv_search_box);
		searchView.setOnFocusChangeListener(new SearchFocusListener(this));
		searchView.setOnEditorActionListener(this);

		noticeText = (TextView) findViewById(R.id.rtv_notice);
		noticeToggleButton = findViewById(R.id.rtv_notice_toggle);
		noticeToggleButton.setOnClickListener(new ToggleCollapseListener(this));
		Outting outing = (Outting) DataStore.activities.get(outingId);
		noticeText.setText(outing == null ? "" : outing.getTitle() + "  " + (outing.getDetail() == null ? "" : outing.getDetail()));
		descText = (TextView) findViewById(R.id.rtv_desc);
		descToggleButton = findViewById(R.id.rtv_desc_toggle);
		descToggleButton.setOnClickListener(new ToggleExpandListener(this));
		descText.setText(group.description == null ? "" : group.description);

		statusHintView = findViewById(R.id.rtv_status_hint);
		statusIcon = (ImageView) findViewById(R.id.rtv_status_icon);
		statusText = (TextView) findViewById(R.id.rtv_status_text);
		requestIndicator = findViewById(R.id.rtv_request_indicator);
		requestIndicator.setOnClickListener(new RtvNoOpClick(this));
		requestBar = findViewById(R.id.rtv_request_bar);
		requestText = (TextView) findViewById(R.id.rtv_request_text);
		findViewById(R.id.rtv_request_close).setOnClickListener(new RemoveLastClickListener(this));

		idleView = findViewById(R.id.rtv_idle);
		idleHintView = findViewById(R.id.rtv_idle_hint);
		talkView = findViewById(R.id.rtv_talk);
		talkHintView = (TextView) findViewById(R.id.rtv_talk_hint);
		talkView.setOnTouchListener(new RtvTouchListener(this));

		pttButton = findViewById(R.id.rtv_ptt);
		pttButton.setOnTouchListener(new PttTouchListener(this));
		pttButton.setOnLongClickListener(new PttLongClick(this));
		pttOverlay = findViewById(R.id.rtv_ptt_overlay);
		pttOverlay.setOnTouchListener(new PttTouchRelease(this));
		pttOverlay.setOnClickListener(new RtvNoOpClick(this));
		pttLabel = (TextView) findViewById(R.id.rtv_ptt_label);
		pttIcon = (ImageView) findViewById(R.id.rtv_ptt_icon);
		pttWaitView = findViewById(R.id.rtv_ptt_wait);
		keyboardModeButton = findViewById(R.id.rtv_mode_keyboard);
		keyboardModeButton.setOnClickListener(new KeyboardModeClick(this));
		pttModeButton = findViewById(R.id.rtv_mode_ptt);
		inputBar = findViewById(R.id.rtv_input);
		editText = (EditText) findViewById(R.id.rtv_edit);

		listView = (ListView) findViewById(R.id.rtv_list);
		loadingView = findViewById(R.id.rtv_loading);
		conversation = EMChatManager.getInstance().getConversation(groupId, true);
		conversation.resetUnreadMsgCount();
		chatAdapter = new ChatAdapter(this, groupId);
		chatAdapter.setConversation(conversation);
		listView.setAdapter(chatAdapter);
		listView.setOnScrollListener(new LoadMoreScrollListener2(this));
		listView.setOnTouchListener(new TouchDismissListener(this));
		listView.setSelection(listView.getCount() - 1);

		handler = new Handler(this);
		MyApplication.putHandler("RtvActivity", handler);

		BMSShortDataEngine engine = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
		if (engine == null) {
			statusLine = "实时语音服务未启动";
			setRtvState(0);
		} else {
			engine.requestRtv(targetId);
			joinedGroup = group;
			setRtvState(5);
			startStateTimer(10);
		}
		refreshState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatAdapter != null) {
			handler.post(new RtvPollRunnable(this));
			EMChatManager.getInstance().registerEventListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.current != null)
			VoicePlayClickListener.current.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler == null)
			return;
		MyApplication.removeHandler("RtvActivity");
		handler.removeCallbacksAndMessages(null);
		stateTimer.cancel();
		dismissPopup();
		BMSShortDataEngine engine = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
		if (engine != null && joinedGroup == group)
			releaseEngine(engine);
	}

	// ------------------------------------------------------------------ voice state machine

	@Override
	public boolean handleMessage(Message msg) {
		RtvPayload payload = msg.obj instanceof RtvPayload ? (RtvPayload) msg.obj : null;
		// reports about another group's channel are not for this screen
		if (payload != null && payload.getLogonSlot() != -1 && payload.getLogonSlot() != group.getObjId())
			return true;
		switch (msg.what) {
		case MSG_SHOW_STATE:
			showRtvState();
			break;
		case 33025: // join result
			if (msg.arg1 == 0) {
				joined();
			} else {
				statusLine = "加入实时语音失败";
				setRtvState(0);
			}
			break;
		case 98309: // attached (scan)
		case 98311: // attached (selected)
			if (msg.arg2 == group.getObjId())
				joined();
			break;
		case 16386: // the channel's members
			if (payload != null && payload.getSubscribers() != null)
				updateMembers(payload.getSubscribers());
			break;
		case 16387: // this user talks
			talkStarted(DataStore.getCurrentUserId());
			break;
		case 16388: // another member talks
			talkStarted(payload == null ? -1 : payload.getExtra());
			break;
		case 16389: // the call is up, nobody talks
			talkEnded("当前无人讲话");
			break;
		case 16390: // the call ended
			talkEnded(pttState == 4 || pttState == 5 ? "暂无其他成员在线" : "通话已结束");
			break;
		case 98305: // floor request acknowledged
			if (msg.arg1 != 0) {
				pttOverlay.setVisibility(View.INVISIBLE);
				pttState = 0;
				statusLine = "请求发言失败";
				showRtvState();
			}
			break;
		case 33026: // left
		case 98310:
			members.clear();
			memberCountView.setText("");
			break;
		case 24659: // invitation sent
			Toast.makeText(this, msg.arg1 == 0 ? "已邀请群组成员" : "邀请失败", Toast.LENGTH_SHORT).show();
			break;
		case 16385:
			Logger.log(Logger.levelWarn, "RtvActivity", "voice error " + msg.arg1 + " " + msg.obj);
			break;
		default:
			break;
		}
		refreshState();
		return true;
	}

	void joined() {
		if (pttState == 3)
			pttState = 0;
		if (statusLine.startsWith("未加入") || statusLine.startsWith("加入"))
			statusLine = "已加入实时语音";
		setRtvState(0);
	}

	void updateMembers(SparseArray subscribers) {
		int me = DataStore.getCurrentUserId();
		if (members.size() > 0) {
			for (int i = 0; i < subscribers.size(); i++) {
				int uid = subscribers.keyAt(i);
				if (uid != me && members.get(uid) == null)
					requestQueue.add(nameOf(uid) + " 加入了实时语音");
			}
			for (int i = 0; i < members.size(); i++) {
				int uid = members.keyAt(i);
				if (uid != me && subscribers.get(uid) == null)
					requestQueue.add(nameOf(uid) + " 离开了实时语音");
			}
			if (requestQueue.size() > 0)
				showLastRequest();
		}
		members = subscribers.clone();
		memberCountView.setText(members.size() + "人");
	}

	void talkStarted(int uid) {
		if (uid == DataStore.getCurrentUserId()) {
			pttState = pttState == 4 ? 6 : 2;
			pttIcon.setImageResource(R.drawable.radio_red);
			pttLabel.setText("正在讲话...");
			pttWaitView.setVisibility(View.INVISIBLE);
			statusIcon.setImageResource(R.drawable.radio_red);
			statusLine = "我正在讲话";
		} else {
			if (pttState != 4 && pttState != 5)
				pttState = 1;
			statusIcon.setImageResource(R.drawable.radio_orange);
			statusLine = nameOf(uid) + " 正在讲话";
		}
		talkHintView.setText(statusLine);
		showRtvState();
		stateTimer.schedule(new RtvDelayedTask(this), 200);
	}

	void talkEnded(String line) {
		pttState = 0;
		statusIcon.setImageResource(R.drawable.radio_orange);
		statusLine = line;
		showRtvState();
		talkView.setVisibility(View.GONE);
		talkHintView.setVisibility(View.GONE);
		idleView.setVisibility(View.VISIBLE);
		idleHintView.setVisibility(View.VISIBLE);
	}

	String nameOf(int uid) {
		UserProfile profile = DataStore.getPerson(uid);
		String name = profile == null ? null : profile.resolveDisplayName();
		return TextUtils.isEmpty(name) ? String.valueOf(uid) : name;
	}

	// ------------------------------------------------------------------ status strip

	/** Any thread: the strip is redrawn on the UI thread. */
	void setRtvState(int state) {
		rtvState = state;
		if (state != 5) {
			synchronized (this) {
				if (stateTask != null)
					stateTask.cancel();
				stateTask = null;
			}
		}
		handler.sendEmptyMessage(MSG_SHOW_STATE);
	}

	/** While a join request is pending, gives up on it after the given seconds. */
	synchronized void startStateTimer(int seconds) {
		if (stateTask != null)
			stateTask.cancel();
		stateTask = null;
		if (rtvState != 5)
			return;
		stateTask = new RtvPollTask(this);
		stateTimer.schedule(stateTask, seconds * 1000L);
	}

	void showRtvState() {
		if (rtvState == 5) {
			requestIndicator.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.radio_orange);
			statusText.setText("请求中...");
		} else {
			requestIndicator.setVisibility(View.INVISIBLE);
			statusText.setText(statusLine);
		}
	}

	/** Brings the panel in line with pttState and rtvState. */
	void refreshState() {
		boolean pressed = pttState == 2 || pttState == 4 || pttState == 5 || pttState == 6;
		pttButton.setBackgroundColor(Color.parseColor(pressed ? "#d3d3d3" : "#F1F1F1"));
		if (!pressed && pttOverlay.getVisibility() == View.VISIBLE && pttDelayedRunnable == null)
			pttOverlay.setVisibility(View.INVISIBLE);
		synchronized (this) {
			// a request sent from the panel (SendRequestRunnable) gets its own time limit
			if (rtvState == 5 && stateTask == null) {
				stateTask = new RtvPollTaskAlt(this);
				stateTimer.schedule(stateTask, 10000L);
			}
		}
		showRtvState();
	}

	void showLastRequest() {
		requestBar.setVisibility(View.VISIBLE);
		requestText.setText(requestQueue.get(requestQueue.size() - 1));
	}

	void clearRequests() {
		requestQueue.clear();
		requestBar.setVisibility(View.GONE);
	}

	// ------------------------------------------------------------------ input modes

	/** Push-to-talk: the talk button replaces the text input (also a layout onClick). */
	public void setModePtt(View view) {
		keyboardMode = false;
		AppUtils.hideSoftInput(this);
		inputBar.setVisibility(View.GONE);
		pttModeButton.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		pttButton.setVisibility(View.VISIBLE);
	}

	/** Text chat: the text input replaces the talk button. */
	public void setModeKeyboard(View view) {
		keyboardMode = true;
		pttButton.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.GONE);
		pttModeButton.setVisibility(View.VISIBLE);
		inputBar.setVisibility(View.VISIBLE);
		editText.requestFocus();
	}

	// ------------------------------------------------------------------ top bar (layout onClick)

	/** The channel's members, with an invitation to the whole group. */
	public void showMembers(View view) {
		dismissPopup();
		List<UserProfile> list = new ArrayList<UserProfile>();
		for (int i = 0; i < members.size(); i++)
			list.add(DataStore.getPerson(members.keyAt(i)));
		MemberListAdapter2 adapter = new MemberListAdapter2(this, this, R.layout.grid, list);
		memberDialog = new AlertDialog.Builder(this).setTitle("实时语音成员 (" + list.size() + ")")
				.setAdapter(adapter, null)
				.setPositiveButton("邀请群成员", new InviteDialogListener(this, adapter))
				.setNegativeButton("关闭", new DialogDismissClick(this, adapter)).create();
		memberDialog.show();
	}

	void dismissPopup() {
		if (memberDialog != null && memberDialog.isShowing())
			memberDialog.dismiss();
		memberDialog = null;
	}

	public void showSearch(View view) {
		topBar.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		searchView.requestFocus();
	}

	/** Search in the chat: the newest text message holding the words is shown. */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String words = v.getText().toString();
		for (int i = chatAdapter.getCount() - 1; i >= 0 && words.length() > 0; i--) {
			MessageBody body = chatAdapter.getMessage(i).getBody();
			if (body instanceof TextMessageBody && ((TextMessageBody) body).getMessage().contains(words)) {
				listView.setSelection(i);
				break;
			}
		}
		AppUtils.hideSoftInput(this);
		searchView.setVisibility(View.GONE);
		topBar.setVisibility(View.VISIBLE);
		return true;
	}

	/** The group's details; the screen leaves the voice channel first. */
	public void showDetails(View view) {
		Intent intent = new Intent(this, IMGroupDetailsActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("bmsGroupId", bmsGroupId);
		intent.putExtra("groupName", groupName);
		intent.putExtra("outingId", outingId);
		new AlertDialog.Builder(this).setMessage("查看群组详情将退出实时语音，确定吗？")
				.setPositiveButton("确定", new ReopenAfterDialogListener(this, intent))
				.setNegativeButton("取消", new NoOpDialogListener(this)).show();
	}

	// ------------------------------------------------------------------ group chat

	/** Sends the typed text to the group (layout onClick). */
	public void send(View view) {
		String content = editText.getText().toString();
		if (TextUtils.isEmpty(content))
			return;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(groupId);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("uid", DataStore.getCurrentUserId());
		message.setAttribute("uname", DataStore.getCurrentUser().getDisplayName());
		message.setAttribute("sdType", 10001);
		message.setAttribute("bmsgroupid", bmsGroupId);
		message.setAttribute("chattype", chatType);
		message.setAttribute("aid", outingId);
		Outting outing = (Outting) DataStore.activities.get(outingId);
		message.setAttribute("atitle", outing != null ? outing.getTitle() : "");
		chatAdapter.sendMessage(message);
		listView.setSelection(listView.getCount() - 1);
		editText.setText("");
	}

	/** A new message of this group (on the chat worker thread) shows at the bottom. */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
			EMMessage message = (EMMessage) event.getData();
			if (message.getChatType() == EMMessage.ChatType.GroupChat && groupId.equals(message.getTo()))
				runOnUiThread(new ScrollToBottomRunnable3(this));
		} else if (event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage) {
			runOnUiThread(new RtvSyncRunnable(this));
		}
	}

	/** The message menu of a chat row (copy, delete, forward, open, download). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != IMChatActivity.REQUEST_CODE_CONTEXT_MENU || data == null)
			return;
		int position = data.getIntExtra("position", -1);
		if (position < 0 || position >= chatAdapter.getCount())
			return;
		EMMessage message = chatAdapter.getMessage(position);
		switch (resultCode) {
		case 1: // copy
			if (message.getType() == EMMessage.Type.TXT)
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
						ClipData.newPlainText("message", ((TextMessageBody) message.getBody()).getMessage()));
			break;
		case 2: // delete
			conversation.removeMessage(message.getMsgId());
			runOnUiThread(new RtvRefreshRunnable(this));
			break;
		case 3: // forward
			Intent intent = new Intent(this, ForwardMessageActivity.class);
			intent.putExtra("forward_msg_id", message.getMsgId());
			startActivity(intent);
			break;
		case 4: // open
			chatAdapter.openMessage(message);
			break;
		case 5: // download: the row fetches the file again
			if (message.direct == EMMessage.Direct.RECEIVE) {
				message.status = EMMessage.Status.CREATE;
				runOnUiThread(new RtvRetryRunnable(this));
			}
			break;
		default:
			break;
		}
	}
}
