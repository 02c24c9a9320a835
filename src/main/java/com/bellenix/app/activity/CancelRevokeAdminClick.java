/*
 * Negative-button listener for the revoke-admin dialog. Choosing it leaves the member's role and
 * the outing unchanged while the dialog closes.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CancelRevokeAdminClick implements DialogInterface.OnClickListener {
    final AdminToggleClick parent;
    
    CancelRevokeAdminClick(AdminToggleClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      //do nothing
    }
}
