/*
 * Runnable that calls reload on the held TaskDetailCheckinActivity when run, with no other state
 * kept.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.TaskDetailCheckinActivity;

final class TaskCheckinReloadTask implements Runnable {
	final TaskDetailCheckinActivity taskActivity;

	TaskCheckinReloadTask(TaskDetailCheckinActivity taskActivity) {
		this.taskActivity = taskActivity;
	}

	@Override
	public void run() {
		taskActivity.reload();
	}
}
