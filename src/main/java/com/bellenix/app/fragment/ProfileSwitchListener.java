package com.bellenix.app.fragment;

import android.widget.CompoundButton;

import com.bellenix.app.noneui.MyApplication;

class ProfileSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentProfile profile;
	ProfileSwitchListener(FragmentProfile profile) {
		this.profile = profile;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The same 500 ms vibration feedback as the vibrate switch, then the sound setting is
		// stored.
		profile.vibrator.vibrate(500);
		
		MyApplication.getConfig().setSoundEnabled(isChecked);
	}
}
