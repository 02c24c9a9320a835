/*
 * Marks a chat message as acknowledged when an ack broadcast arrives, then refreshes the chat
 * list.
 */
package com.bellenix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

class MessageAckReceiver2 extends BroadcastReceiver{
    final RtvActivity activity;
   
    MessageAckReceiver2(RtvActivity activity) {
        this.activity = activity;
      }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 记得把广播给终结掉
        abortBroadcast();
        String msgid = intent.getStringExtra("msgid");
        String from = intent.getStringExtra("from");
        // The "from" extra names the conversation, and "msgid" picks the message within it.
        EMConversation conversation = EMChatManager.getInstance().getConversation(from);
        if (conversation != null) {
            // 把message设为已读
            EMMessage msg = conversation.getMessage(msgid);

            if(msg != null) {
                msg.isAcked = true;
            }

        }
        // The list is refreshed even when the conversation or message is missing.
        activity.chatAdapter.notifyDataSetChanged();


      }
  }
