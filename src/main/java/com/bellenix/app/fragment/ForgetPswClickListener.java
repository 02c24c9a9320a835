/*
 * Copies the phone, new password and code into the fragment's fields, then checks them and sends a
 * password reset request.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.bellenix.app.noneui.MyApplication;

class ForgetPswClickListener implements View.OnClickListener {
	final FragmentForgetPsw fragment;
	
	ForgetPswClickListener(FragmentForgetPsw fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// The values are stored before the checks, so they stay on the fragment even when a check
		// fails.
		this.fragment.lastPhone = this.fragment.accountInput.getText().toString();
		this.fragment.password = this.fragment.newPswInput.getText()
				.toString();
		this.fragment.lastCode = this.fragment.codeInput.getText().toString();

		// The phone is checked first and then a nonempty password. The first failure shows a toast
		// and returns. The code is sent without a check, even when empty.
		if (!this.fragment.isValidPhone(this.fragment.lastPhone)) {
			Toast.makeText(this.fragment.activity.getApplicationContext(),
					"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		} else if (this.fragment.password.length() == 0) {
			Toast.makeText(this.fragment.activity.getApplicationContext(),
					"请设置密码", Toast.LENGTH_SHORT).show();
			return;
		}
		MyApplication.getWebClient().resetPwd(this.fragment.handler, 24604, this.fragment.lastPhone,
				this.fragment.password, this.fragment.lastCode);
	}
}
