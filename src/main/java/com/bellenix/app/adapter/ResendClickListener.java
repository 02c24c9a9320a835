/*
 * Shows a confirmation dialog when a message's resend control is tapped. The positive button goes
 * to ConfirmResendListener, which reads this listener's message id, and the negative button goes
 * to CancelResendListener.
 */
package com.bellenix.app.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.bellenix.app.R;

class ResendClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final String messageId;

    ResendClickListener(ChatAdapter outer, String msgId) {
        adapter = outer;
        messageId = msgId;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = (new AlertDialog.Builder(adapter.context)).setTitle("\u63d0\u793a").setMessage(
                "\u786e\u5b9a\u91cd\u65b0\u53d1\u9001\uff1f").setPositiveButton("\u786e\u8ba4",
                new ConfirmResendListener(this)).setNegativeButton("\u53d6\u6d88",
                new CancelResendListener(this)).create();
        // The dialog's window exists once create() has run, so the animation style can be set
        // before show().
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
    }
}
