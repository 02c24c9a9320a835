/*
 * Caches the views of one conversation row so ConversationListAdapter.getView can find them again
 * through the row's tag instead of searching the layout.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ConversationHolder{
	TextView dateText;
	TextView titleText;
	TextView fromText;
	TextView dot;
	TextView contentText;
	ImageView typeImage;
	ImageView statusImage;
	ImageView head;
	ImageView refuseIcon; // 当邀约拒绝或者好友请求拒绝时，显示对应图标;

	View root;
	final ConversationListAdapter adapter;
	ConversationHolder(ConversationListAdapter adapter){this.adapter = adapter;}
}
