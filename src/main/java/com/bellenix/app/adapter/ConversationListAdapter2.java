/*
 * Shows the chat conversations of an outing as rows with name, last message, time, date and unread
 * count. The all-members group is drawn into a separate header view instead of a row. The screen
 * fills the shared list and calls notifyDataSetChanged, which copies it as the full set and
 * refreshes the header. The search filter works from that copy. notifyByFilter tells
 * notifyDataSetChanged whether the change came from the filter or from the screen.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.bellenix.app.R;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat conversations of an outing's group list: name, last message, its time and the unread
 * count. The outing's all-members group is not a row but the header view above the list, kept
 * up to date by updateHeaderView.
 */
public class ConversationListAdapter2 extends ArrayAdapter<EMConversation> implements Filterable {
	/** The rows shown (the list the screen fills). */
	List<EMConversation> conversations;
	/** All rows, as the screen last set them; a search filters these into conversations. */
	List<EMConversation> filteredConversations;
	/** Set while the filter publishes its result, so that result is not taken for all rows. */
	boolean notifyByFilter;
	private final LayoutInflater inflater;
	private final View headerView;
	private final String defaultGroupId;
	private final ContactWrapper huodong;
	private ConversationFilter filter;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

	public ConversationListAdapter2(Context context, int textViewResourceId, List<EMConversation> objects,
			View headerView, String defaultGroupId, ContactWrapper huodong) {
		// ArrayAdapter reads its items from this same list, so conversations and getItem always
		// see the same rows.
		super(context, textViewResourceId, objects);
		conversations = objects;
		// A separate copy, so the filter narrowing conversations in place does not lose the full
		// set.
		filteredConversations = new ArrayList<EMConversation>(objects);
		inflater = LayoutInflater.from(context);
		this.headerView = headerView;
		this.defaultGroupId = defaultGroupId;
		this.huodong = huodong;
		// Fills the header at once, so it is not blank until the first data change.
		updateHeaderView();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_conversation, parent, false);
			holder = new ConversationViewHolder();
			holder.rootView = convertView;
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.messageText = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		// Every row gets the same icon; set on each bind so recycled views are reset too.
		holder.avatarImage.setImageResource(R.drawable.icon_im);
		holder.nameText.setText(nameOf(conversation));
		showSummary(conversation, holder.countText, holder.messageText, holder.timeText, holder.dateText);
		return convertView;
	}

	/** Shows the all-members group's unread count and last message in the header's views. */
	public void updateHeaderView() {
		// Without a header or an all-members group id there is nothing to show.
		if (headerView == null || defaultGroupId == null)
			return;
		EMConversation conversation = EMChatManager.getInstance().getConversation(defaultGroupId, true);
		showSummary(conversation, (TextView) headerView.findViewById(R.id.unread_msg_number),
				(TextView) headerView.findViewById(R.id.message), (TextView) headerView.findViewById(R.id.time),
				(TextView) headerView.findViewById(R.id.date));
	}

	@Override
	public void notifyDataSetChanged() {
		// After a filter publish, conversations holds only the matches; copying them would shrink
		// the full set. So only a change from the screen is copied.
		if (!notifyByFilter) {
			filteredConversations.clear();
			filteredConversations.addAll(conversations);
		}
		// Cleared each time, so the next change from the screen is copied again.
		notifyByFilter = false;
		// The header is refreshed on every change, filtered or not, since new messages can reach
		// that group at any time.
		updateHeaderView();
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Made once and keeps a reference to filteredConversations. That list is cleared and
		// refilled in place, never replaced, so the filter always searches the current full set.
		if (filter == null)
			filter = new ConversationFilter(this, filteredConversations);
		return filter;
	}

	/** The outing's name of the group, else the chat group's name, else the conversation id. */
	private String nameOf(EMConversation conversation) {
		String id = conversation.getUserName();
		Outting outing = huodong != null ? huodong.getProfile() : null;
		if (outing != null) {
			// Restarts the outing's group iteration, since an earlier call may have returned while
			// partway through the groups.
			outing.resetGroupLoop();
			BmsGroup group;
			while ((group = outing.nextGroup()) != null) {
				// A conversation id matches the IM group's name, not the outing group's own name.
				if (id.equals(group.imGroup.name))
					return group.name;
			}
		}
		// Fallback for conversations the outing does not know: the chat group's name, or the raw
		// id for a 1:1 chat.
		EMGroup group = EMGroupManager.getInstance().getGroup(id);
		return group != null ? group.getGroupName() : id;
	}

	/** Fills whichever of the views exist (a header may lack some). */
	private void showSummary(EMConversation conversation, TextView countText, TextView messageText,
			TextView timeText, TextView dateText) {
		int unread = conversation.getUnreadMsgCount();
		if (countText != null) {
			countText.setText(String.valueOf(unread));
			// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
			// when the count reaches zero.
			countText.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		EMMessage last = conversation.getLastMessage();
		if (messageText != null)
			messageText.setText(last != null ? summaryOf(last) : "");
		// An empty conversation has no last message and gets blank text, time and date.
		Date date = last != null ? new Date(last.getMsgTime()) : null;
		if (timeText != null)
			timeText.setText(date != null ? timeFormat.format(date) : "");
		if (dateText != null)
			dateText.setText(date != null ? dateFormat.format(date) : "");
	}

	private String summaryOf(EMMessage message) {
		String text;
		switch (message.getType()) {
		case TXT:
			text = ((TextMessageBody) message.getBody()).getMessage();
			break;
		case IMAGE:
			text = "[图片]";
			break;
		case VOICE:
			text = "[语音]";
			break;
		case LOCATION:
			text = "[位置]";
			break;
		case VIDEO:
			text = "[视频]";
			break;
		// FILE and any other type not listed above are shown as a file.
		default:
			text = "[文件]";
			break;
		}
		// Received group messages are prefixed with the sender's "uname" attribute, falling back
		// to the chat user name. For example, an image with uname "Sam" shows as "Sam: [图片]".
		if (message.direct == EMMessage.Direct.RECEIVE && message.getChatType() == EMMessage.ChatType.GroupChat)
			text = message.getStringAttribute("uname", message.getFrom()) + ": " + text;
		return text;
	}
}
