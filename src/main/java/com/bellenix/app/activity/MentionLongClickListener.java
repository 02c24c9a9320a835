/*
 * Long-press handler on the chat list that starts an @-mention of the sender of a received
 * message. It reads the message at the pressed position from the conversation and turns its sender
 * id into a number. It looks that number up in the friends cache; if found, it switches the input
 * to keyboard mode and fills the text field with "@name:".
 */
package com.bellenix.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;

class MentionLongClickListener
        implements android.widget.AdapterView.OnItemLongClickListener
{
    final IMChatActivity activity;

    MentionLongClickListener(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        EMMessage emmessage = EMChatManager.getInstance().getConversation(activity.chatId).getMessage(i);
        // Only received messages are handled; a long press on a sent message does nothing.
        if(emmessage.direct == com.easemob.chat.EMMessage.Direct.RECEIVE)
        {
            // The sender id's first character is dropped and the rest is parsed as an int. A
            // non-numeric remainder throws NumberFormatException.
            int j = Integer.valueOf(emmessage.getFrom().substring(1)).intValue();
            UserProfile userprofile = (UserProfile)DataStore.friends.get(j);
            if(userprofile != null)
            {
                activity.setModeKeyboard(activity.pressToSpeakButton);
                activity.editText.setText((new StringBuilder("@")).append(userprofile.resolveDisplayName()).append(":").toString());
                // isMentioning is set only once the text has been filled in, so an unknown sender
                // leaves it unchanged.
                activity.isMentioning = true;
            }
        }
        // Returning true consumes the long press in every case, including sent messages and
        // senders missing from the cache.
        return true;
    }
}
