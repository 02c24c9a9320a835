/*
 * Dialog button listener that takes no action on click, leaving the dialog's default behaviour for
 * that button unchanged.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class ProfileDialogIgnoreListener implements DialogInterface.OnClickListener {
	final FragmentProfile profile;
	
	ProfileDialogIgnoreListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
