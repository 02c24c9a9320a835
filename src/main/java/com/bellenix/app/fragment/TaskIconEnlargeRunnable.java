/*
 * Enlarges the task list icon to 16 dp square and the task link text to 16 sp, reaching the
 * fragment through TaskScaleTimerTask.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class TaskIconEnlargeRunnable implements Runnable {

	final TaskScaleTimerTask timerTask;

	TaskIconEnlargeRunnable(TaskScaleTimerTask taskScaleTimerTask) {
		this.timerTask = taskScaleTimerTask;
	}

	@Override
	public void run() {
		// LayoutParams take pixels, so 16 dp goes through dpToPx; setTextSize(float) takes sp.
		timerTask.task.taskListIcon.getLayoutParams().height = AppUtils.dpToPx(
				timerTask.task.tabActivity, 16);
		timerTask.task.taskListIcon.getLayoutParams().width = AppUtils.dpToPx(
				timerTask.task.tabActivity, 16);
		timerTask.task.taskListLink.setTextSize(16);
	}
}
