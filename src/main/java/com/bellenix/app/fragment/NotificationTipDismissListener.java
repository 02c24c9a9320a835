/*
 * Turns off the notification hint on the activity detail screen. A click stores false under
 * INDICATOR_HD_DETAIL_SHOW_NOTIFICATION in the user session and hides the indicator view.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class NotificationTipDismissListener implements View.OnClickListener {

    final FragmentInHuodongDetail owner;

    NotificationTipDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MyApplication.getUserSession().putBoolean(
                "INDICATOR_HD_DETAIL_SHOW_NOTIFICATION", false);
        owner.notificationIndicator.setVisibility(View.GONE);
    }
}
