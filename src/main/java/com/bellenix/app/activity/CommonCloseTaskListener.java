/*
 * Confirm handler that closes the common task. It shows the progress indicator, then asks the API
 * manager to close taskItem, tagging the reply 24586 for the activity's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class CommonCloseTaskListener implements DialogInterface.OnClickListener {

	final TaskDetailCommonActivity activity;

	CommonCloseTaskListener(TaskDetailCommonActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.progressHelper.show();
		MyApplication.getVbtsApiManager().closeTask(activity.handler,
				24586, activity.taskItem, true,
				null, false);
	}
}
