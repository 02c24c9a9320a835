/*
 * Confirm handler that closes the check-in task. It shows the loader, then asks the API manager to
 * close activity.task, tagging the reply 24586 for the activity's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class CheckinCloseTaskListener implements DialogInterface.OnClickListener {

	final TaskDetailCheckinActivity activity;

	CheckinCloseTaskListener(TaskDetailCheckinActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.loader.show();
		MyApplication.getVbtsApiManager().closeTask(activity.handler,
				24586, activity.task, true,
				null, false);
	}
}
