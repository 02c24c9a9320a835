/*
 * Hides the soft keyboard on the forgot-password screen when a press begins on any view that is
 * not an EditText.
 */
package com.bellenix.app.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bellenix.app.util.AppUtils;

class ForgetPswTouchListener implements View.OnTouchListener{
	final FragmentForgetPsw fragment;
	
	ForgetPswTouchListener(FragmentForgetPsw f){
		fragment = f;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean hide = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& !(v instanceof EditText)) {
			hide = true;
			AppUtils.hideSoftInput(fragment.activity);
		}
		// Returning true consumes that press, so the view's own touch handling is skipped for it;
		// every other event returns false.
		return hide;
	}
}
