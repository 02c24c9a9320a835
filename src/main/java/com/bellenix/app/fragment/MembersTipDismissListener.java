/*
 * Turns off the show-members hint on the activity detail screen. A click stores false under
 * INDICATOR_HD_DETAIL_SHOW_MEMBERS in the user session and hides the indicator view.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class MembersTipDismissListener implements View.OnClickListener {

    final FragmentInHuodongDetail owner;

    MembersTipDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MyApplication.getUserSession().putBoolean(
                "INDICATOR_HD_DETAIL_SHOW_MEMBERS", false);
        owner.showMemberIndicator.setVisibility(View.GONE);
    }
}
