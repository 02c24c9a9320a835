/*
 * Turns off the left-menu hint on the activity detail screen. A click stores false under
 * INDICATOR_HD_DETAIL_LEFT_MEMU in the user session and hides the indicator view.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class LeftMenuTipDismissListener implements View.OnClickListener {

    final FragmentInHuodongDetail owner;

    LeftMenuTipDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MyApplication.getUserSession().putBoolean(
                "INDICATOR_HD_DETAIL_LEFT_MEMU", false);
        owner.leftMenuIndicator.setVisibility(View.GONE);
    }
}
