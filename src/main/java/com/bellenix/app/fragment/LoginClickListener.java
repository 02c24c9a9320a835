/*
 * Starts a login. It copies the account and password into the fragment and the app config, shows
 * the login activity's loading dialog when there is a login activity, then calls authLogin.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.LoadingDialog;

class LoginClickListener implements View.OnClickListener {
	
	final FragmentLogin login;

	LoginClickListener(FragmentLogin login) {
		this.login = login;
	}
	
	@Override
	public void onClick(View v) {
		login.savedAccount = login.accountInput.getText().toString();
		login.savedPassword = login.passwordInput.getText().toString();
		
		MyApplication.getConfig().setLoginPhone(login.savedAccount);
		MyApplication.getConfig().setPassword(login.savedPassword);

		if (login.loginActivity != null) {
			// The dialog is created on the first click and reused after that.
			if (login.loginActivity.loadingDialog == null)
				login.loginActivity.loadingDialog = new LoadingDialog(
						login.loginActivity, 2);
			login.loginActivity.loadingDialog.show();
		}

		// authLogin receives no credentials here. They were written to the config just before this
		// call.
		MyApplication.getWebClient().authLogin(login.handler,
				24578);
	}
}
