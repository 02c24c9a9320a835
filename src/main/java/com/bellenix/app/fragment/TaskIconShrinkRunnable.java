/*
 * Restores the task list icon to 14 dp square and the link text to 14 sp, the smaller counterpart
 * of TaskIconEnlargeRunnable's 16-unit sizes.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class TaskIconShrinkRunnable implements Runnable {
	final TaskIconScaleTimerTask timerTask;

	TaskIconShrinkRunnable(TaskIconScaleTimerTask taskIconScaleTimerTask) {
		this.timerTask = taskIconScaleTimerTask;
	}

	@Override
	public void run() {
		// LayoutParams take pixels, hence dpToPx for the 14 dp size.
		timerTask.task.taskListIcon.getLayoutParams().height = AppUtils
				.dpToPx(timerTask.task.tabActivity, 14);
		timerTask.task.taskListIcon.getLayoutParams().width = AppUtils
				.dpToPx(timerTask.task.tabActivity, 14);
		timerTask.task.taskListLink.setTextSize(14);
	}
}
