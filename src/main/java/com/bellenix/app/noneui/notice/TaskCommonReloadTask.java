/*
 * Runnable that calls reload on the held TaskDetailCommonActivity when run, keeping no other
 * state.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.TaskDetailCommonActivity;

final class TaskCommonReloadTask implements Runnable {
	final TaskDetailCommonActivity taskActivity;

	TaskCommonReloadTask(TaskDetailCommonActivity taskActivity) {
		this.taskActivity = taskActivity;
	}

	@Override
	public void run() {
		taskActivity.reload();
	}
}
