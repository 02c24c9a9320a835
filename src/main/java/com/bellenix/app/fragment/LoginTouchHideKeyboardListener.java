/*
 * Touch listener that hides the soft keyboard when a press starts on any view other than an
 * EditText.
 */
package com.bellenix.app.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bellenix.app.util.AppUtils;

class LoginTouchHideKeyboardListener implements View.OnTouchListener{

	
	final FragmentLogin fragmentLogin;
	
	LoginTouchHideKeyboardListener(FragmentLogin f) {
		this.fragmentLogin = f;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// Returning true consumes the press, so the view's own onTouchEvent is skipped; EditText
		// touches and other actions return false and pass through.
		if (me.getAction() == MotionEvent.ACTION_DOWN && !(v instanceof EditText)) {
			AppUtils.hideSoftInput(fragmentLogin.getActivity());
			return true;
		}
		return false;
	}

}
