/*
 * Dialog button listener whose click does nothing, so pressing it leaves only the dialog's own
 * default handling.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class ProfileDialogEmptyListener implements DialogInterface.OnClickListener {
	final FragmentProfile profile;
	
	ProfileDialogEmptyListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
