/*
 * Handles confirmation of deleting an activity. When an outing is loaded, it is removed from
 * DataStore, and a delete request goes to the server only if the current user owns it. Afterwards,
 * a registered MainActivity switches to tab 1 and refreshes it, and the detail screen is replaced
 * by a new MainActivity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class OutingDeleteClickListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    OutingDeleteClickListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // delete to server
        if (owner.huodong.getOuting() != null) {
            // Non-owners send no request, but they still lose the local copy through the removal
            // below.
            if (owner.huodong.getOuting().isOwner()) {
                // ONLY OWNER'S REQUEST can be sent
                DataStore.removeActivity(owner.huodong.getOuting().getId());
                // No handler and a code of 0 are given, so nothing on this screen receives the
                // reply.
                MyApplication.getVbtsApiManager().outingDel(null, 0,
                        owner.huodong.getOuting(), true, "活动删除", false);
            }
            // For owners this repeats the removal above with the same id.
            DataStore.removeActivity(owner.huodong.getOuting().getId());
        }

        // jump to tab activity
        MainActivity mainActicity = (MainActivity) MyApplication
                .getActivity("MainActivity");
        // When no MainActivity is registered, tab switching is skipped but a MainActivity is still
        // started below.
        if (mainActicity != null) {
            mainActicity.onTabAction(1);
            mainActicity.refreshActivityTab(1);
        }
        if (owner.activity != null) {
            Intent intent = new Intent(owner.activity, MainActivity.class);
            owner.startActivity(intent);
            owner.activity.finish();
        }

    }
}
