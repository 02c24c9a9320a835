package com.bellenix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.FileUtils;
import com.easemob.util.ImageUtils;
import com.easemob.util.LatLng;
import com.bellenix.app.R;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.activity.IMShowNormalFileActivity;
import com.bellenix.app.activity.IMShowVideoActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.util.BitmapCache;
import com.bellenix.app.util.SmileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * The messages of one chat conversation, oldest first: text (with smileys), image, voice,
 * location, video and file, sent on the right and received on the left. Used by the group and 1:1
 * chat screen and the private chat screens. The list is read from the conversation at every
 * notifyDataSetChanged, on the UI thread. A row follows its message's status: a sent message in
 * CREATE (new, or confirmed for resending) goes out when its row is shown, a received file message
 * in CREATE (asked for by "download") is fetched.
 */
public class ChatAdapter extends BaseAdapter {
	Activity activity;
	Context context;
	/** The conversation id: the peer's user name or the group id. */
	String username;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private final LayoutInflater inflater;
	/** Progress pollers of the sending file messages, by message id. */
	private final Map<String, Timer> timers = new HashMap<String, Timer>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public ChatAdapter(Activity activity, String conversationId) {
		this.activity = activity;
		this.context = activity;
		this.username = conversationId;
		inflater = LayoutInflater.from(activity);
		conversation = EMChatManager.getInstance().getConversation(conversationId);
		messages = conversation.getAllMessages();
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
		notifyDataSetChanged();
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		messages = conversation.getAllMessages();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).direct == EMMessage.Direct.RECEIVE ? 1 : 0;
	}

	/**
	 * Sends text to the peer as a private message (sdType 10000, with the user's id and name, as
	 * the other side's notice engine reads it). fileInList also files it in the user's own message
	 * list, through the notice engine.
	 */
	public void send(String content, boolean fileInList) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(username);
		message.setAttribute("sdType", 10000);
		message.setAttribute("uid", DataStore.getCurrentUserId());
		message.setAttribute("uname", DataStore.getCurrentUser().getDisplayName());
		sendMessage(message);
		if (fileInList) {
			BMSShortDataEngine engine = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
			if (engine != null)
				engine.onMessageReceived(message, false);
		}
	}

	/**
	 * Sends a message the screen built (recipient, chat type, body and attributes set). It joins
	 * the conversation at once; its row has no holder yet, so the end of the send only redraws.
	 */
	public void sendMessage(EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new FileSendCallback(this, message, null));
		refresh();
	}

	/** Posts the row update for a finished send to the UI thread. */
	void updateMessageView(EMMessage message, MessageViewHolder holder) {
		activity.runOnUiThread(new MessageSendRunnable(this, message, holder));
	}

	/** Opens a video (the video screen) or a file (its viewer, or the download screen first). */
	public void openMessage(EMMessage message) {
		if (message.getType() == EMMessage.Type.VIDEO) {
			VideoMessageBody body = (VideoMessageBody) message.getBody();
			Intent intent = new Intent(activity, IMShowVideoActivity.class);
			intent.putExtra("localpath", body.getLocalUrl());
			intent.putExtra("remotepath", body.getRemoteUrl());
			activity.startActivity(intent);
		} else if (message.getType() == EMMessage.Type.FILE) {
			File file = new File(((FileMessageBody) message.getBody()).getLocalUrl());
			if (file.exists()) {
				FileUtils.openFile(file, activity);
			} else {
				Intent intent = new Intent(activity, IMShowNormalFileActivity.class);
				intent.putExtra("msg_id", message.getMsgId());
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getMessage(position);
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_chat_received
					: R.layout.row_chat_sent, parent, false);
			holder = new MessageViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.timestamp);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.bubble = convertView.findViewById(R.id.bubble);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_length);
			holder.unreadDot = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.progressText = (TextView) convertView.findViewById(R.id.percentage);
			holder.failIcon = (ImageView) convertView.findViewById(R.id.msg_status);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// the time shows above the first message and after a pause of more than five minutes
		if (position == 0 || message.getMsgTime() - getMessage(position - 1).getMsgTime() > 5 * 60 * 1000) {
			holder.dateText.setText(dateFormat.format(new Date(message.getMsgTime())));
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		showSender(message, holder);

		holder.contentText.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		holder.playIcon.setVisibility(View.GONE);
		holder.timeText.setVisibility(View.GONE);
		if (holder.unreadDot != null)
			holder.unreadDot.setVisibility(View.INVISIBLE);
		holder.bubble.setOnClickListener(null);

		switch (message.getType()) {
		case TXT:
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(SmileUtils.getSmiledText(context,
					((TextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
			ackRead(message);
			break;
		case IMAGE:
			ImageMessageBody image = (ImageMessageBody) message.getBody();
			holder.imageView.setVisibility(View.VISIBLE);
			showThumbnail(holder.imageView, image.getLocalUrl());
			holder.bubble.setOnClickListener(new ImageClickListener(this, image.getLocalUrl(), message,
					image.getRemoteUrl()));
			break;
		case VOICE:
			VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE
					? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(voice.getLength() + "\"");
			if (holder.unreadDot != null && !message.isListened())
				holder.unreadDot.setVisibility(View.VISIBLE);
			holder.bubble.setOnClickListener(new VoicePlayClickListener(message, holder.playIcon, holder.unreadDot,
					this, activity, username));
			break;
		case LOCATION:
			LocationMessageBody location = (LocationMessageBody) message.getBody();
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText("[位置] " + location.getAddress());
			holder.bubble.setOnClickListener(new LocationClickListener(this,
					new LatLng(location.getLatitude(), location.getLongitude()), location.getAddress()));
			ackRead(message);
			break;
		case VIDEO:
			VideoMessageBody video = (VideoMessageBody) message.getBody();
			holder.imageView.setVisibility(View.VISIBLE);
			showThumbnail(holder.imageView, video.getLocalThumb());
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(video.getLength() + "\"");
			holder.bubble.setOnClickListener(new MessageOpenClickListener(this, message));
			break;
		case FILE:
			FileMessageBody file = (FileMessageBody) message.getBody();
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText("[文件] " + file.getFileName());
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText((file.getFileSize() + 1023) / 1024 + "KB");
			holder.bubble.setOnClickListener(new MessageOpenClickListener(this, message));
			break;
		default:
			break;
		}

		// the message menu belongs to the group/1:1 chat screen, which handles its result
		if (activity instanceof IMChatActivity)
			holder.bubble.setOnLongClickListener(new MessageLongClickListener(this, message, position));

		if (message.direct == EMMessage.Direct.SEND)
			showSendStatus(message, holder);
		else
			showReceiveStatus(message, holder);
		return convertView;
	}

	/** The avatar of the sender, and in a group chat the name of the other members. */
	private void showSender(EMMessage message, MessageViewHolder holder) {
		UserProfile profile;
		if (message.direct == EMMessage.Direct.SEND) {
			profile = DataStore.getCurrentUser();
		} else {
			profile = personOf(message.getFrom());
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				holder.nameText.setText(message.getStringAttribute("uname", message.getFrom()));
				holder.nameText.setVisibility(View.VISIBLE);
			} else {
				holder.nameText.setVisibility(View.GONE);
			}
		}
		Bitmap head = profile != null ? profile.getImage("profilehead.jpg") : null;
		if (head != null)
			holder.avatarImage.setImageBitmap(head);
		else
			holder.avatarImage.setImageResource(R.drawable.icon_ant);
	}

	/** The friend behind a chat user name "u<id>", or null. */
	private UserProfile personOf(String user) {
		try {
			return (UserProfile) DataStore.friends.get(Integer.parseInt(user.substring(1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void showThumbnail(ImageView view, String path) {
		Bitmap bitmap = null;
		if (path != null && new File(path).exists()) {
			String key = "thumb:" + path;
			bitmap = BitmapCache.getInstance().get(key);
			if (bitmap == null) {
				bitmap = ImageUtils.decodeScaleImage(path, 160, 160);
				if (bitmap != null)
					BitmapCache.getInstance().put(key, bitmap);
			}
		}
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		else
			view.setImageResource(R.drawable.hd_default_pic);
	}

	/** A received 1:1 message that is shown counts as read; the sender learns it. */
	private void ackRead(EMMessage message) {
		if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
				&& message.getChatType() != EMMessage.ChatType.GroupChat) {
			try {
				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
				message.isAcked = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showSendStatus(EMMessage message, MessageViewHolder holder) {
		holder.failIcon.setOnClickListener(null);
		switch (message.status) {
		case SUCCESS:
			timers.remove(message.getMsgId());
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.failIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			timers.remove(message.getMsgId());
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.failIcon.setVisibility(View.VISIBLE);
			holder.failIcon.setOnClickListener(new ResendClickListener(this, message.getMsgId()));
			break;
		case INPROGRESS:
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failIcon.setVisibility(View.GONE);
			if (message.getBody() instanceof FileMessageBody && message.getType() != EMMessage.Type.VOICE) {
				holder.progressText.setVisibility(View.VISIBLE);
				if (!timers.containsKey(message.getMsgId())) {
					Timer timer = new Timer(true);
					timers.put(message.getMsgId(), timer);
					timer.schedule(new SendProgressTask(this, holder, message, timer), 0, 500);
				}
			} else {
				holder.progressText.setVisibility(View.GONE);
			}
			break;
		default:
			// CREATE: the message goes out now
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failIcon.setVisibility(View.GONE);
			if (message.getType() == EMMessage.Type.IMAGE) {
				holder.progressText.setVisibility(View.VISIBLE);
				holder.progressText.setText("0%");
				EMChatManager.getInstance().sendMessage(message, new PicSendCallback(this, holder));
			} else {
				holder.progressText.setVisibility(View.GONE);
				EMChatManager.getInstance().sendMessage(message, new FileSendCallback(this, message, holder));
			}
			break;
		}
	}

	private void showReceiveStatus(EMMessage message, MessageViewHolder holder) {
		holder.progressText.setVisibility(View.GONE);
		holder.failIcon.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
		if (message.status == EMMessage.Status.CREATE && message.getBody() instanceof FileMessageBody) {
			// asked for: fetch the file, then redraw
			holder.progressBar.setVisibility(View.VISIBLE);
			EMCallBack callback;
			if (message.getType() == EMMessage.Type.IMAGE || message.getType() == EMMessage.Type.VIDEO)
				callback = new ImageSendCallback(this, message, holder);
			else
				callback = new DownloadCallback(this, holder);
			message.status = EMMessage.Status.INPROGRESS;
			new Thread(new MessageFetchTask(message, callback)).start();
		} else if (message.status == EMMessage.Status.INPROGRESS) {
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
	}
}
