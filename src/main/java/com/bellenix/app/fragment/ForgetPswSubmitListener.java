/*
 * Sends a password-reset request for the phone number typed into the forgot-password fragment, or
 * shows a toast asking for the number when the field is empty.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.bellenix.app.noneui.MyApplication;

class ForgetPswSubmitListener implements View.OnClickListener {

	final FragmentForgetPsw fragment;

	ForgetPswSubmitListener(FragmentForgetPsw f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.lastPhone = fragment.accountInput.getText().toString();
        // The progress bar below becomes visible on both branches, the empty-input one included.
        if (fragment.lastPhone != null && !fragment.lastPhone.isEmpty()) {
            MyApplication.getVbtsApiManager().requestResetPwd(fragment.handler, 24605, fragment.lastPhone);
        } else {
            Toast.makeText(fragment.activity.getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
	}

}
