package com.bellenix.app.fragment;

import java.util.TimerTask;

class TaskScaleTimerTask extends TimerTask {

	final FragmentInHuodongTask task;

	TaskScaleTimerTask(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void run() {
		// Posts the enlarge step to the UI thread; it is skipped once activity is null.
		if (task.activity != null) {
			task.activity
					.runOnUiThread(new TaskIconEnlargeRunnable(this));
		}
	}
}
