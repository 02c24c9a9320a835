/*
 * Confirm handler for checking in. It shows the loader, then requests a location fix whose result
 * is posted to the activity's handler under 8194.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.util.AppUtils;

class CheckinConfirmListener implements DialogInterface.OnClickListener {

	final TaskDetailCheckinActivity activity;

	CheckinConfirmListener(TaskDetailCheckinActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.loader.show();
		AppUtils.requestLocation(
				activity.context, activity.handler,
				8194);
	}
}
