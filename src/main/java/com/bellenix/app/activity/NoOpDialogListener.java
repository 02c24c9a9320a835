/*
 * Dialog button handler that does nothing itself, leaving only the dialog's own behaviour on
 * click.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final RtvActivity activity;

    NoOpDialogListener(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
    }
}
