/*
 * Turns off the change-tab hint on the activity detail screen. A click stores false under
 * INDICATOR_HD_DETAIL_CHANGE_TAB in the user session and hides the indicator view.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class ChangeTabTipDismissListener implements View.OnClickListener {

    final FragmentInHuodongDetail owner;

    ChangeTabTipDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MyApplication.getUserSession().putBoolean(
                "INDICATOR_HD_DETAIL_CHANGE_TAB", false);
        owner.tabChangeIndicator.setVisibility(View.GONE);
    }
}
