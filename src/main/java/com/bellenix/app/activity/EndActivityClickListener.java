/*
 * Dialog confirm handler that ends an outing: it asks the API manager to set the outing's status
 * to 4, reporting through the activity's handler with code 24726 and a notice naming the outing.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class EndActivityClickListener implements DialogInterface.OnClickListener {
    final InHuodongTabActivity activity;

    EndActivityClickListener(final InHuodongTabActivity inHuodongTabActivity1) {
        activity = inHuodongTabActivity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.getVbtsApiManager().changeOutingStatus(activity.handler, 24726, activity.huodongDetails, 4, true, ("活动" + activity.huodongDetails.getTitle() + "结束了"), false);
    }
}
