/*
 * Dialog button listener with an empty click handler, so the dialog's default dismissal is the
 * only effect.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class ProfileDialogDismissListener implements DialogInterface.OnClickListener {
	final FragmentProfile profile;
	
	ProfileDialogDismissListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
