/*
 * Marks the current user's part of a task as done. It cancels the task's reminder, sets status 8
 * on the user's active assignee, then refreshes the menu visibility.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.Assignee;

class CommonTaskCompleteListener implements DialogInterface.OnClickListener {

	final TaskDetailCommonActivity activity;

	CommonTaskCompleteListener(TaskDetailCommonActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.taskItem.cancelReminder();
		Assignee assignee = activity.taskItem.getActiveAssignee(DataStore
				.getCurrentUserId());
		// With no active assignee for this user, no status changes, but the reminder is still
		// cancelled and the menu still refreshed.
		if (assignee != null) {
			assignee.setStatus(8);
		}
		activity.updateMenuVisibility();
	}
}
