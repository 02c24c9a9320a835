package com.bellenix.app.adapter;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.activity.IMContextMenu;

/**
 * A long press on a message opens the message menu for its type; the chat screen gets the chosen
 * action with the row's position.
 */
class MessageLongClickListener implements View.OnLongClickListener {
	final ChatAdapter adapter;
	final EMMessage message;
	final int position;

	MessageLongClickListener(ChatAdapter adapter, EMMessage message, int position) {
		this.adapter = adapter;
		this.message = message;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(adapter.activity, IMContextMenu.class);
		intent.putExtra("position", position);
		intent.putExtra("type", message.getType().ordinal());
		adapter.activity.startActivityForResult(intent, IMChatActivity.REQUEST_CODE_CONTEXT_MENU);
		return true;
	}
}
