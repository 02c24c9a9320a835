/*
 * Switches the new-password entry between masked entry with a confirm field and a single visible
 * field, following displayPwdCheck's state after the click.
 */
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
    	// When unchecked, the confirm layout appears and newPwd1 is masked. When checked, the
    	// confirm layout is hidden, newPwd1 shows plain text and newPwd2 is cleared. In both cases
    	// the cursor is moved to the end of the text.
    	if (!profile.displayPwdCheck.isChecked()) {
    		profile.newPwdLayout.setVisibility(View.VISIBLE);
    		profile.newPwd1.setTransformationMethod(PasswordTransformationMethod
    				.getInstance());
    		profile.newPwd2.setSelection(profile.newPwd2
    				.getText().toString().length());
    		profile.newPwd1.setSelection(profile.newPwd1.getText()
    				.toString().length());
    	} else {
    		profile.newPwdLayout.setVisibility(View.GONE);
    		profile.newPwd1
    				.setTransformationMethod(HideReturnsTransformationMethod
    						.getInstance());
    		profile.newPwd1.setSelection(profile.newPwd1.getText()
    				.toString().length());
    		profile.newPwd2.setText("");
    	}
	}
}
