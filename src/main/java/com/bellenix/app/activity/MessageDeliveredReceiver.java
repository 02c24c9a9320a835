/*
 * Ordered-broadcast receiver for delivery reports on the chat screen: it consumes the broadcast,
 * marks the named message in the sender's conversation as delivered, and redraws the list.
 */
package com.bellenix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

class MessageDeliveredReceiver extends BroadcastReceiver {
	final IMChatActivity activity;
	
	MessageDeliveredReceiver(IMChatActivity imChatActivity) {
  	  activity = imChatActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		abortBroadcast();
		String msgid = intent.getStringExtra("msgid");
		String from = intent.getStringExtra("from");
		EMConversation conversation = EMChatManager.getInstance().getConversation(from);
		if (conversation != null) {		
			EMMessage msg = conversation.getMessage(msgid);
			if (msg != null) {
				msg.isDelivered = true;
			}
		}
		
		// The list is redrawn even when the conversation or message is not found.
		activity.messageAdapter.notifyDataSetChanged();
		
	}

}
