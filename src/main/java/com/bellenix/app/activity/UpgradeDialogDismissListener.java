/*
 * Button handler that dismisses the upgrade dialog it was built with, which is how the
 * non-cancelable forced-upgrade dialog closes.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.view.View;

class UpgradeDialogDismissListener implements View.OnClickListener {

	final ForceUpgradeClickListener outer;
	final AlertDialog dialog;

	UpgradeDialogDismissListener(ForceUpgradeClickListener outer,
			AlertDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();

	}
}
