/*
 * Maps the chosen entry of the create-task dialog to a creation activity and starts it for a
 * result, passing action 1 and the outing id, with a slide up from the bottom.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.R;
import com.bellenix.app.activity.TaskCreateBillActivity;
import com.bellenix.app.activity.TaskCreateCheckInActivity;
import com.bellenix.app.activity.TaskCreateCheckListActivity;
import com.bellenix.app.activity.TaskCreateCommonActivity;
import com.bellenix.app.activity.TaskCreateVoteActivity;

class TaskCreateDialogListener implements DialogInterface.OnClickListener {

	final FragmentInHuodongTask task;

	TaskCreateDialogListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent it = null;
		// which is the list index: 0 bill, 1 check-in, 2 common, 3 vote, 4 check-list; any other
		// value leaves the intent null and nothing starts.
		switch (which) {
		case 0:
			// A bill is not started while the outing has a pending task; the intent stays null and
			// the click has no effect.
			if (task.huodongInfo.hasPendingTask() == false) {
				it = new Intent(task.tabActivity,
						TaskCreateBillActivity.class);
			}
			break;
		case 1:
			it = new Intent(task.tabActivity,
					TaskCreateCheckInActivity.class);
			break;
		case 2:
			it = new Intent(task.tabActivity,
					TaskCreateCommonActivity.class);
			break;
		case 3:
			it = new Intent(task.tabActivity,
					TaskCreateVoteActivity.class);
			break;
		case 4:
			it = new Intent(task.tabActivity,
					TaskCreateCheckListActivity.class);
			break;

		default:
			break;
		}
		if (it != null) {
			it.putExtra("INTENT_PARAM_ACTION", 1);
			it.putExtra("INTENT_PARAM_HDID", task.huodongId);
			task.startActivityForResult(it, 4116);
			task.tabActivity.overridePendingTransition(R.anim.slide_in_from_bottom,
					0);
		}
	}

}
