/*
 * When a touch begins on any view other than an EditText, hides the soft keyboard and consumes
 * that event by returning true. All other events pass on.
 */
package com.bellenix.app.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bellenix.app.util.AppUtils;

class HideKeyboardTouchListener implements View.OnTouchListener {
	final FragmentReg reg;
	
	HideKeyboardTouchListener(FragmentReg reg) {
		this.reg = reg;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN && !(v instanceof EditText)){
				AppUtils.hideSoftInput(reg.activity);
				return true;
			}
		return false;
	}
}
