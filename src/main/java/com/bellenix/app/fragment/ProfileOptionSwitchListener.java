/*
 * Stores each change of the switch's checked state through the config's setIndicator, passing a
 * null indicator name along with the new state.
 */
package com.bellenix.app.fragment;

import android.widget.CompoundButton;

import com.bellenix.app.noneui.MyApplication;

class ProfileOptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentProfile profile;
	
	ProfileOptionSwitchListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MyApplication.getConfig().setIndicator(null, isChecked);
	}
}
