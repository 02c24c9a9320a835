/*
 * Dialog choice handler that sets the common task item's status to 3 through changeStatus and does
 * nothing more.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CommonStatusThreeListener implements DialogInterface.OnClickListener {

	final TaskDetailCommonActivity activity;

	CommonStatusThreeListener(TaskDetailCommonActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.taskItem.changeStatus(3);
	}
}
