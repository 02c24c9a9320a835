/*
 * Click handler that first calls finishLogin on the application instance and then switches the
 * hosting LoginRegActivity to page 0.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.activity.LoginRegActivity;
import com.bellenix.app.noneui.MyApplication;

class LoginResetClickListener implements View.OnClickListener {
	final FragmentLogin fragmentLogin;

	LoginResetClickListener(FragmentLogin f) {
		this.fragmentLogin = f;
	}

	@Override
	public void onClick(View v) {
		MyApplication.getInstance().finishLogin();

		((LoginRegActivity) fragmentLogin.getActivity())
				.showPage(0);
	}
}
