/*
 * Confirms that an admin should be revoked. It clears the outing's add-admin and remove-admin id
 * lists and sets the member's role to 1 locally. Then it sends role request type 2 with a notice
 * built from the current user's display name. AdminHandler receives the reply under what 2.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

class ConfirmRevokeAdminClick implements DialogInterface.OnClickListener {
    final AdminToggleClick parent;
    
    ConfirmRevokeAdminClick(AdminToggleClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Outting outting = (Outting) DataStore.activities.get(parent.parent.outingId);
        outting.people.clearAddAdminIds();
        outting.people.clearRemoveAdminIds();
        outting.people.setMemberRole(parent.parent.uid, 1);
        String content = DataStore.getCurrentUser().resolveDisplayName() + "取消你为管理员";
        MyApplication.getVbtsApiManager().setRole(parent.parent.handler, 2, outting, true, content, false);
    }
}
