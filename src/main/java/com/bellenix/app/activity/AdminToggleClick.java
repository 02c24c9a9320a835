/*
 * Opens a confirmation dialog when the admin toggle in the member popup is tapped. It looks up the
 * outing by the popup's outingId in DataStore.activities and reads the member's current role. A
 * member without the admin role is offered assignment, and an admin is offered revocation. The
 * confirm listeners send the request; the cancel listeners leave everything as it is.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.view.View;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

class AdminToggleClick implements View.OnClickListener {
    final MemberDetailPopupActivity parent;
    
    AdminToggleClick(MemberDetailPopupActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        Outting outting;
        AlertDialog.Builder alertDialog;
        
        // The lookup is cast and used without a null check, so the outing must already be cached
        // under outingId.
        outting = (Outting) DataStore.activities.get(parent.outingId);
        if (!outting.hasAdminRole(parent.uid)) {
            alertDialog = new AlertDialog.Builder(parent.context)
            .setTitle("")
            .setIcon(R.drawable.ic_launcher)
            .setMessage("指定为管理员？")
            .setPositiveButton("确认", new ConfirmSetAdminClick(this))
            .setNegativeButton("取消", new CancelSetAdminClick(this));
            
        }
        else {
            alertDialog = new AlertDialog.Builder(parent.context)
            .setTitle("")
            .setIcon(R.drawable.ic_launcher)
            .setMessage("撤销管理员？")
            .setPositiveButton("确认", new ConfirmRevokeAdminClick(this))
            .setNegativeButton("取消", new CancelRevokeAdminClick(this));
            
        }
        alertDialog.show();
    }
}
