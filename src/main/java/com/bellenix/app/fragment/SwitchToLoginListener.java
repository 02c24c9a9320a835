/*
 * Switches the host LoginRegActivity to page 1 on click. The fragment's activity must be a
 * LoginRegActivity, or the cast throws ClassCastException.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.activity.LoginRegActivity;

class SwitchToLoginListener implements View.OnClickListener {
	final FragmentReg reg;
	
	SwitchToLoginListener(FragmentReg reg) {
		this.reg = reg;
	}
	
	@Override
	public void onClick(View v) {
		((LoginRegActivity)reg.activity).showPage(1);
	}

}
