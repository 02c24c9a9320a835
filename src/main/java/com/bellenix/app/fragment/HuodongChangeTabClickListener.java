/*
 * On click, stores false under INDICATOR_CHANGE_TAB in the user session and hides the fragment's
 * tabChangeIndicator, turning that hint off.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class HuodongChangeTabClickListener implements View.OnClickListener {

    final FragmentHuodong fragment;

    HuodongChangeTabClickListener(FragmentHuodong in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onClick(View v) {

        MyApplication.getUserSession().putBoolean("INDICATOR_CHANGE_TAB", false);

        fragment.tabChangeIndicator.setVisibility(View.GONE);
    }
}
