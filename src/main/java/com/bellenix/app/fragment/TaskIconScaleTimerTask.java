/*
 * Timer task that posts TaskIconShrinkRunnable to the tab activity's UI thread, doing nothing once
 * tabActivity is null.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class TaskIconScaleTimerTask extends TimerTask {

	final FragmentInHuodongTask task;

	TaskIconScaleTimerTask(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void run() {
		if (task.tabActivity != null) {
			task.tabActivity
					.runOnUiThread(new TaskIconShrinkRunnable(this));
		}
	}
}
