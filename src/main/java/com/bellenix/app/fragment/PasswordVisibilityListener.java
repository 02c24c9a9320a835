package com.bellenix.app.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

class PasswordVisibilityListener implements android.view.View.OnClickListener {
	final FragmentProfile profile;
	
	PasswordVisibilityListener(FragmentProfile profile) {
		this.profile = profile;
	}
	
	
	@Override
	public void onClick(View v) {
    	// Runs after the box toggles. Unchecked masks the password and shows the confirm row;
    	// checked shows plain text and hides the row.
    	if (!profile.showPasswordCheck.isChecked()) {
    		profile.passwordRow.setVisibility(View.VISIBLE);
    		profile.newPasswordInput.setTransformationMethod(PasswordTransformationMethod
    				.getInstance());
    		profile.confirmPasswordInput.setSelection(profile.confirmPasswordInput
    				.getText().toString().length());
    		profile.newPasswordInput.setSelection(profile.newPasswordInput.getText()
    				.toString().length());
    	} else {
    		profile.passwordRow.setVisibility(View.GONE);
    		profile.newPasswordInput
    				.setTransformationMethod(HideReturnsTransformationMethod
    						.getInstance());
    		profile.newPasswordInput.setSelection(profile.newPasswordInput.getText()
    				.toString().length());
    		// Cleared so an old confirmation is not carried over when the row returns.
    		profile.confirmPasswordInput.setText("");
    	}
	}
}
