/*
 * Exit button handler that closes all activities and quits through MyApplication.finishAllAndExit.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class UpgradeExitListener implements View.OnClickListener {
	final UpgradeActivity activity;

	UpgradeExitListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		MyApplication.finishAllAndExit();
	}
}
