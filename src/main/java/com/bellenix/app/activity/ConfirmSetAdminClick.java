/*
 * Confirms that a member should become an admin. It clears both admin id lists and stores role 2
 * locally before the request. It then sends role request type 1, and AdminHandler restores role 1
 * if the reply under what 1 reports a failure.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

class ConfirmSetAdminClick implements DialogInterface.OnClickListener {
    final AdminToggleClick parent;
    
    ConfirmSetAdminClick(AdminToggleClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Outting outting = (Outting) DataStore.activities.get(parent.parent.outingId);
        outting.people.clearAddAdminIds();
        outting.people.clearRemoveAdminIds();
        outting.people.setMemberRole(parent.parent.uid, 2);
        String content = DataStore.getCurrentUser().resolveDisplayName() + "指定你为管理员";
        MyApplication.getVbtsApiManager().setRole(parent.parent.handler, 1, outting, true, content, false);
    }
}
