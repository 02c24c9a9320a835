/*
 * Dialog button handler for JoinHuodongActivity that simply dismisses the dialog whose button was
 * pressed, leaving other state untouched.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final JoinHuodongActivity activity;

    DismissClickListener(final JoinHuodongActivity joinHuodongActivity) {
        activity = joinHuodongActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
