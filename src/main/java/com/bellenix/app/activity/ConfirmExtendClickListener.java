/*
 * Dialog confirm handler that moves an outing's end a day later and sends the changed details
 * through the application's API manager.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.DateTime;

class ConfirmExtendClickListener implements DialogInterface.OnClickListener {
    final InHuodongTabActivity activity;
    final DateTime timeHelper;

    ConfirmExtendClickListener(final InHuodongTabActivity inHuodongTabActivity1, DateTime dateTime1) {
        activity = inHuodongTabActivity1;
        timeHelper = dateTime1;
    }

    @Override
    public void onClick(DialogInterface v, int which) {
        // The new end is whatever addHours(24) on the supplied DateTime returns; it is not
        // computed from the current endDate.
        activity.huodongDetails.endDate = timeHelper.addHours(24);
        MyApplication.getVbtsApiManager().outingUpdate(null, 0, activity.huodongDetails, true, "活动延后一天结束", false);
    }
}
