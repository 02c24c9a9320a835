/*
 * Dialog button listener whose onClick does nothing; the AlertDialog closes itself on the button
 * press, so choosing this button just closes the dialog.
 */
package com.bellenix.app.adapter;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MemberListAdapter adapter;

    EmptyDialogClickListener(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
