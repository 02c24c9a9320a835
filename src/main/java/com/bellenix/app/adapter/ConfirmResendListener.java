/*
 * Positive-button handler for the resend dialog. It looks up the message by the id the click
 * listener captured, resets its status to CREATE and refreshes the chat adapter.
 */
package com.bellenix.app.adapter;

import android.content.DialogInterface;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;

class ConfirmResendListener implements DialogInterface.OnClickListener {
    final ResendClickListener resendClick;

    ConfirmResendListener(ResendClickListener clickHandler) {
        resendClick = clickHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EMMessage message = DataStore.findMessage(resendClick.messageId);
        // A message that is not found is skipped, but the adapter is still refreshed below.
        if (message != null)
            message.status = EMMessage.Status.CREATE;

        resendClick.adapter.refresh();
    }
}
