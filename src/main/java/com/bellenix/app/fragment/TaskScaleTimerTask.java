/*
 * Timer task that posts TaskIconEnlargeRunnable to the tab activity's UI thread, skipping it when
 * tabActivity is null.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class TaskScaleTimerTask extends TimerTask {

	final FragmentInHuodongTask task;

	TaskScaleTimerTask(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void run() {
		if (task.tabActivity != null) {
			task.tabActivity
					.runOnUiThread(new TaskIconEnlargeRunnable(this));
		}
	}
}
