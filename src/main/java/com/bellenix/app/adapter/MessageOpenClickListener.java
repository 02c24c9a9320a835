package com.bellenix.app.adapter;

import android.view.View;

import com.easemob.chat.EMMessage;

/**
 * Opens a video or file message from its row.
 */
class MessageOpenClickListener implements View.OnClickListener {
	final ChatAdapter adapter;
	final EMMessage message;

	MessageOpenClickListener(ChatAdapter adapter, EMMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		adapter.openMessage(message);
	}
}
