package com.bellenix.app.adapter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * Downloads a received message's file in the calling thread, then tells the row's callback how it
 * ended.
 */
class MessageFetchTask implements Runnable {
	final EMMessage message;
	final EMCallBack callback;

	MessageFetchTask(EMMessage message, EMCallBack callback) {
		this.message = message;
		this.callback = callback;
	}

	@Override
	public void run() {
		EMChatManager.getInstance().asyncFetchMessage(message);
		if (message.status == EMMessage.Status.SUCCESS)
			callback.onSuccess();
		else
			callback.onError(0, "download failed");
	}
}
