/*
 * Handles confirmation of deleting the fragment's selected outing, choosing a path by its status.
 * Statuses 0 and 4 are handled locally and switch MainActivity to tab 0 when it is alive. Any
 * other status is sent to the server through MainActivity's handler, and a short toast is shown
 * when that handler is missing.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class FaqiDeleteClickListener implements DialogInterface.OnClickListener {

    final FragmentHuodongFaqi fragment;

    FaqiDeleteClickListener(FragmentHuodongFaqi in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int action = fragment.selectedItem.getProfile().getStatus();

        // Status 0: dropped from the joined list and the db only. Nothing is sent.
        if (action == 0) {

            DataStore.removeJoinedActivity(fragment.selectedItem.getProfile().getId());
            if (MyApplication.dbEnabled) {
                MyApplication.dbHelper.deleteActivity(fragment.selectedItem.getProfile());
            }

            MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
            if (activity != null) {
                activity.onTabAction(0);
            }
        }
        else if (action == 4) {

            // The request is sent with no handler, so no reply is routed back. The cache entry and
            // the list row are removed at once instead.
            MyApplication.getVbtsApiManager().outingDel(null, 0, fragment.selectedItem.getProfile(), true, null, false);

            DataStore.removeActivity(fragment.selectedItem.getProfile().getId());

            fragment.adapter.removeItem(fragment.selectedPosition);

            MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
            if (activity != null) {
                activity.onTabAction(0);
            }
        }
        else {

            // The result goes to MainActivity's handler. Without that handler nothing is sent and
            // nothing local is removed.
            Handler handler = MyApplication.getHandler2("MainActivity");
            if (handler != null) {
                MyApplication.getVbtsApiManager().outingDel(handler, 24727, fragment.selectedItem.getProfile(), true, "活动取消", false);
            } else {

                Toast toast = Toast.makeText(fragment.getActivity().getApplicationContext(), "删除失败，稍后再试", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
