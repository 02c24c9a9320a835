/*
 * When the dialog is confirmed, checks the new password and then either sends a change request
 * through the web client or shows a toast giving the reason.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bellenix.app.noneui.MyApplication;

class ChangePwdDialogListener implements DialogInterface.OnClickListener {
	final FragmentProfile profile;
	
	ChangePwdDialogListener(FragmentProfile profile) {
		this.profile = profile;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 means valid, 1 means an empty new password, and 2 means the two entries differ. The
		// match check runs only while displayPwdCheck is unchecked, because
		// PasswordVisibilityListener hides and clears the second field when it is checked.
		int reason = 0;
		if (profile.newPwd1.getText().toString().length() == 0) {
			reason = 1;
		} else if (!profile.displayPwdCheck.isChecked()) {
			if (!profile.newPwd1.getText().toString()
					.equals(profile.newPwd2.getText().toString())) {
				reason = 2;
			}
		}

		if (reason == 0) {
			MyApplication.getWebClient().changePwd(profile.handler,
					24606,
					profile.newPwd1.getText().toString());
		} else {
			// The toasts read "change failed: new password cannot be empty" and "change failed:
			// the two entries differ".
			if (reason == 1) {
				Toast.makeText(MyApplication.getInstance(),
						"更改密码失败：新密码不能为空",
						Toast.LENGTH_SHORT).show();
			}

			if (reason == 2) {
				Toast.makeText(MyApplication.getInstance(),
						"更改密码失败：两次输入密码不一致",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
