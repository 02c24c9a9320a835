/*
 * Negative-button handler for the resend dialog; it does nothing, so the dialog just closes and
 * the message keeps its status.
 */
package com.bellenix.app.adapter;

import android.content.DialogInterface;

class CancelResendListener implements DialogInterface.OnClickListener {
    final ResendClickListener resendClick;

    CancelResendListener(ResendClickListener clickHandler) {
        resendClick = clickHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
