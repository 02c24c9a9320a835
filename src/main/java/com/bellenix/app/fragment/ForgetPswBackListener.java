package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.activity.LoginRegActivity;

class ForgetPswBackListener implements View.OnClickListener {

    final FragmentForgetPsw fragment;

    ForgetPswBackListener(FragmentForgetPsw fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // activity must be a LoginRegActivity, or the cast throws; page 1 is shown.
        LoginRegActivity activity = (LoginRegActivity) fragment.activity;
        activity.showPage(1);
    }
}
