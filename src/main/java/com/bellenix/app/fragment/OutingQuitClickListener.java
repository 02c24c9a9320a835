/*
 * Handles confirmation of leaving an activity. When an outing is loaded, a quit request is sent
 * and the outing is removed from DataStore. Then a registered MainActivity switches to tab 1 and
 * refreshes it, and the detail screen is replaced by a new MainActivity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class OutingQuitClickListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    OutingQuitClickListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // send quit to server
        if (owner.huodong.getOuting() != null) {
            // There is no owner check here, and the local removal right after does not wait for
            // the server reply.
            MyApplication.getVbtsApiManager().outingQuit(
                    owner.handler, 24728, owner.huodong.getOuting(), true, null, false);
            DataStore.removeActivity(owner.huodong.getOuting().getId());
        }

        // jump to tab activity
        MainActivity mainActicity = (MainActivity) MyApplication
                .getActivity("MainActivity");
        if (mainActicity != null) {
            mainActicity.onTabAction(1);
            mainActicity.refreshActivityTab(1);
        }
        // The start and finish are skipped when the fragment has no activity.
        if (owner.activity != null) {
            Intent intent = new Intent(owner.activity, MainActivity.class);
            owner.startActivity(intent);
            owner.activity.finish();
        }

    }
}
