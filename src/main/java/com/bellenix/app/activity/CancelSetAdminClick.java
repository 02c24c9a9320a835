/*
 * Negative-button listener for the assign-admin dialog. It does no work, so the member keeps their
 * current role and nothing is sent.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CancelSetAdminClick implements DialogInterface.OnClickListener {
    final AdminToggleClick parent;
    
    CancelSetAdminClick(AdminToggleClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      //do nothing
    }
}
