/*
 * Fills a list view with BMSShortData items in reverse list order, one ConversationHolder per row.
 * Each row takes its sender name and avatar from the cached friends map. PrivateChatMsg rows
 * instead read their date and sender from the chat SDK's last message in that conversation, while
 * other kinds use their own date. A relative date label and a background tint come from the item's
 * age, and the label shows only on the top row or where the date jumps by a day. setMessages
 * supplies the list, and until then getCount reports zero.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.FriendAddHandler;
import com.bellenix.app.noneui.notice.FriendRequestData;
import com.bellenix.app.noneui.notice.InviteOutingMsg;
import com.bellenix.app.noneui.notice.OutingInviteResponseMsg;
import com.bellenix.app.noneui.notice.PrivateChatMsg;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * 管理所有的不同来源的消息
 * 
 * 
 */
public class ConversationListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as given, not copied, so the caller's list is what getItem indexes. Changes made to it
	 * in place show after refresh().
	 */
	private ArrayList messages;

	public ConversationListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Falls back to "未知用户" when the uid has no entry in the friends cache.
	 */
	private String getUserNameById(int uid) {
		return DataStore.friends.get(uid) != null ? ((UserProfile) DataStore.friends.get(uid))
				.resolveDisplayName() : "未知用户";
	}

	/**
	 * Uses the time of the conversation's last SDK message. With no message it logs a warning and
	 * returns the current time, so such a row always lands in the "今天" bucket.
	 */
	private Date getLastMessageDate(String otherUserId) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(otherUserId);
		Date date;
		EMMessage msg = conversation.getLastMessage();
		if (msg != null) {
			date = new Date(msg.getMsgTime());
		} else {
			Logger.log(
					Logger.levelWarn,
					"XiaoxiListAdapter.getPrivateMsgDate",
					String.format("can't find emmsg from EMChatManager for user %s", otherUserId));
			date = new Date(System.currentTimeMillis());
		}
		return date;
	}

	/**
	 * Gives "我" when the last message was sent from this side. For a received one it tries the
	 * friend cache, then the message's "uname" attribute, then "未知用户". It returns an empty string
	 * when the conversation has no messages.
	 */
	private String getLastMessageSender(String otherUserId) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(otherUserId);
		String content;
		EMMessage msg = conversation.getLastMessage();
		if (msg != null) {
			if (msg.direct == EMMessage.Direct.RECEIVE){
				String from = msg.getFrom();
				// Drops the first character of the sender id and parses the rest as the friend
				// uid. A non-numeric remainder throws NumberFormatException out of getView.
				UserProfile u = (UserProfile) DataStore.friends.get(Integer.parseInt(from.substring(1)));
				if (u != null)
					content = u.resolveDisplayName();
				else
					content = msg.getStringAttribute("uname", "未知用户");
			} else
				content = "我";
		} else {
			Logger.log(
					Logger.levelWarn,
					"XiaoxiListAdapter.getPrivateMsgDate",
					String.format("can't find emmsg from EMChatManager for user %s", otherUserId));
			content = "";
		}
		return content;
	}

	/**
	 * Redraws every row from the current list. It is needed after the list, or the caches the rows
	 * read, change in place.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void setMessages(ArrayList messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int postion) {
		Object data = null;
		if (messages.size() > 0) {//如果数据为空，不处理
			// Rows are shown last-first: with 5 messages, position 0 reads index 4 and position 4
			// reads index 0. A position past the end gives a negative index, logs a warning and
			// returns null.
			int index = messages.size() - postion - 1;
			if(index>=0)//如果index大于等于0，才给data赋值
				data = messages.get(index);
		    else //异常情况
				Logger.log(Logger.levelWarn, "XiaoxiListAdapter.getItem",
						String.format("wrong postion %d for msg account %d", postion, messages.size()));
		}
		return data;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		// A null item returns the recycled view untouched, and that view may itself be null.
		BMSShortData data = (BMSShortData) getItem(postion);
		if (data == null) {
			return convertView;
		}
		ConversationHolder holder = null;

		// A fresh holder is built on every call but kept only when a view is inflated. For a
		// recycled view, the holder stored in its tag replaces it.
		holder = new ConversationHolder(this);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_xiaoxi_list, parent, false);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.fromText = (TextView) convertView.findViewById(R.id.from);
			holder.dot = (TextView) convertView.findViewById(R.id.dot);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.status);
			holder.root = convertView.findViewById(R.id.root);

			// 类型标示图标
			holder.typeImage = (ImageView) convertView.findViewById(R.id.xiaoxitypeimg);
			// 拒绝图标
			holder.refuseIcon = (ImageView) convertView.findViewById(R.id.icon_refuse);

			// 用户头像图标
			holder.head = (ImageView) convertView.findViewById(R.id.head);

			convertView.setTag(holder);
		} else {
			holder = (ConversationHolder) convertView.getTag();
		}

		// Name and avatar are first set from the item's uid. The private-chat branch below then
		// overwrites the name with the last message's sender.
		UserProfile profile = (UserProfile) DataStore.friends.get(data.getUid());
		if (profile != null) {
			if (profile.getImage("profilehead.jpg") != null)
				holder.head.setImageBitmap(profile.getImage("profilehead.jpg"));
			else
				holder.head.setImageResource(R.drawable.icon_ant);
			holder.fromText.setText(profile.resolveDisplayName());
		} else {
			holder.head.setImageResource(R.drawable.icon_ant);
			holder.fromText.setText("未知用户");
		}

		// 设置消息标题
		holder.titleText.setText(data.getTitle());

		String content;
		Date date;

		// 私信按对话显示
		if (data instanceof PrivateChatMsg) {
			// Private chats take their date from the last SDK message of the conversation with
			// getFromUser, not from the item itself. Their title names the friend for the item's
			// uid.
			content = data.getContent();
			date = getLastMessageDate(data.getFromUser());
			holder.fromText.setText(getLastMessageSender(data.getFromUser()));
			holder.titleText.setText("与" + getUserNameById(data.getUid()) + "的私信");
			// 私信：设置标示图标为私信图标
			holder.typeImage.setBackgroundResource(R.drawable.new_pm_small_white);
		} else if (data instanceof InviteOutingMsg || data instanceof OutingInviteResponseMsg) {

			// 活动邀请：设置标示图标为活动图标
			holder.typeImage.setBackgroundResource(R.drawable.huodong_small_white);

			content = data.getContent();
			date = data.getDate();
		} else if (data instanceof FriendRequestData || data instanceof FriendAddHandler) {
			// 好友请求：设置标示图标为好友请求图标
			holder.typeImage.setBackgroundResource(R.drawable.add_haoyou);
			content = data.getContent();
			date = data.getDate();
		} else {
			content = data.getContent();
			date = data.getDate();
		}
		holder.contentText.setText(content);

		// Age example: an item from 50 hours ago gives 50/24 = 2 whole days, so "前天". 20 days
		// gives 20/7 = 2, so "2周前". A future date gives a negative gap and lands in "今天". Only the
		// under-a-day bucket tints the row grey; the others set white, which also clears a tint
		// left on a recycled view.
		long currTime = new Date(System.currentTimeMillis()).getTime();

		long timeGap = currTime - date.getTime();
		if (timeGap < 24 * 3600 * 1000) {
			holder.dateText.setText("今天");
			holder.root.setBackgroundColor(0xFFCCCCCC);
		} else if (timeGap < 7 * 24 * 3600 * 1000) {
			if (timeGap / (24 * 3600 * 1000) == 1)
				holder.dateText.setText("昨天");
			else if (timeGap / (24 * 3600 * 1000) == 2)
				holder.dateText.setText("前天");
			else
				holder.dateText.setText(timeGap / (24 * 3600 * 1000) + "天前");
			holder.root.setBackgroundColor(Color.WHITE);
		} else if (timeGap < 4L * 7 * 24 * 3600 * 1000) {
			holder.dateText.setText(timeGap / (7 * 24 * 3600 * 1000) + "周前");
			holder.root.setBackgroundColor(Color.WHITE);
		} else {
			holder.dateText.setText("很久很久以前");
			holder.root.setBackgroundColor(Color.WHITE);
		}

		// Status 1 shows the status icon; any other value hides it.
		if (1 == data.loadStatus()) {
			holder.statusImage.setVisibility(View.VISIBLE);
		} else {
			holder.statusImage.setVisibility(View.INVISIBLE);
		}
		// 加载进来的时候，将状态显示出来
		holder.typeImage.setVisibility(View.VISIBLE);
		holder.refuseIcon.setVisibility(View.INVISIBLE);
		// 当为item被拒绝添加和邀约拒绝时，改变图标
		if (data instanceof FriendRequestData || data instanceof InviteOutingMsg) {
			// Status 3 on a friend request or outing invite hides the status and type icons and
			// shows the refuse icon instead.
			if (data.loadStatus() == 3) {
				holder.statusImage.setVisibility(View.INVISIBLE);
				holder.typeImage.setVisibility(View.INVISIBLE);
				holder.refuseIcon.setVisibility(View.VISIBLE);
			}
		}
		// The date label stays hidden unless this is the top row, or this item's date minus the
		// date of the row above is at least 24 hours. For example, 11:00 on day 2 against 10:00 on
		// day 1 is 25 hours, so the label shows. This test uses getDate even for private chats,
		// whose label text came from the SDK.
		holder.dateText.setVisibility(View.GONE);
		if (postion == 0)
			holder.dateText.setVisibility(View.VISIBLE);
		else {
			BMSShortData linkedData = (BMSShortData) getItem(postion - 1);
			if (data.getDate().getTime() - linkedData.getDate().getTime() >= 24 * 3600 * 1000) {
				holder.dateText.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
