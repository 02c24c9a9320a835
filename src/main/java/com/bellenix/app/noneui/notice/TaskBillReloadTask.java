/*
 * Runnable that calls reload on the held TaskDetailBillActivity when run, holding no other state.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.TaskDetailBillActivity;

final class TaskBillReloadTask implements Runnable {
	final TaskDetailBillActivity taskActivity;

	TaskBillReloadTask(TaskDetailBillActivity taskActivity) {
		this.taskActivity = taskActivity;
	}

	@Override
	public void run() {
		taskActivity.reload();
	}
}
