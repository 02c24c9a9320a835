/*
 * Click handler that switches the hosting LoginRegActivity to page 2; the fragment must be
 * attached to a LoginRegActivity for the cast to succeed.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.activity.LoginRegActivity;

class LoginSwitchPageListener implements View.OnClickListener{

	final FragmentLogin fragmentLogin;
	
	LoginSwitchPageListener(FragmentLogin f) {
		this.fragmentLogin = f;
	}

	@Override
	public void onClick(View v) {
		((LoginRegActivity) fragmentLogin.getActivity()).showPage(2);
	}

}
