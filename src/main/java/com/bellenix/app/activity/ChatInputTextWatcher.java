/*
 * Swaps the chat input's action buttons according to whether the text field holds any text. Only
 * onTextChanged reacts; the other two callbacks do nothing. With text present, the send button
 * replaces the more and voice buttons. When the field empties, more and voice come back and send
 * is hidden.
 */
package com.bellenix.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bellenix.app.R;

class ChatInputTextWatcher
        implements TextWatcher
{
    final IMChatActivity activity;

    ChatInputTextWatcher(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public void afterTextChanged(Editable editable)
    {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // TextUtils.isEmpty treats both null and zero-length text as empty, so clearing the field
        // takes the else branch.
        if(!TextUtils.isEmpty(charsequence))
        {
            // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of send or more-plus-voice
            // takes up space.
            activity.moreButton.setVisibility(8);
            // The more button's drawable is switched even while it is gone, so it already shows
            // the right icon when it reappears.
            activity.moreButton.setBackgroundResource(R.drawable.icon_more_btn);
            activity.sendButton.setVisibility(0);
            activity.voiceButton.setVisibility(8);
            return;
        } else
        {
            activity.moreButton.setVisibility(0);
            activity.moreButton.setBackgroundResource(R.drawable.icon_less_btn);
            activity.sendButton.setVisibility(8);
            activity.voiceButton.setVisibility(0);
            return;
        }
    }
}
