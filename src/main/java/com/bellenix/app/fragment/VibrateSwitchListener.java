/*
 * On each change of the vibrate switch, vibrates for 500 ms as feedback, then stores the new
 * checked state as the vibrate setting in the config.
 */
package com.bellenix.app.fragment;

import android.widget.CompoundButton;

import com.bellenix.app.noneui.MyApplication;

class VibrateSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentProfile profile;
	
	VibrateSwitchListener(FragmentProfile profile) {
		this.profile = profile;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	profile.vibrator.vibrate(500);
    	MyApplication.getConfig().setVibrateEnabled(isChecked);
	}

}
