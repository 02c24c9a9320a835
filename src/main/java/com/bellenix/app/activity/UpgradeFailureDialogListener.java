/*
 * Confirm handler of the download-failure dialog. It disconnects the activity's connection if one
 * exists, then closes all activities and exits.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class UpgradeFailureDialogListener implements DialogInterface.OnClickListener {
	final UpgradeResultHandler outer;

	UpgradeFailureDialogListener(UpgradeResultHandler outer) {
		this.outer = outer;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (outer.activity.connection != null) {
			outer.activity.connection.disconnect();
		}
		MyApplication.finishAllAndExit();
	}
}
