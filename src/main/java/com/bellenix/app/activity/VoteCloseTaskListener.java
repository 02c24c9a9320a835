/*
 * Confirm handler that closes the vote task. It shows the loading view, then asks the API manager
 * to close activity.task, tagging the reply 24586 for the activity's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class VoteCloseTaskListener implements DialogInterface.OnClickListener {

	final TaskDetailVoteActivity activity;

	VoteCloseTaskListener(TaskDetailVoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.loadingHelper.showLoading();
		MyApplication.getVbtsApiManager().closeTask(activity.handler,
				24586, activity.task, true,
				null, false);
	}
}
