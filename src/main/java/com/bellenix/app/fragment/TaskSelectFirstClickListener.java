package com.bellenix.app.fragment;

import android.view.View;

class TaskSelectFirstClickListener implements View.OnClickListener {

	final FragmentInHuodongTask task;

	TaskSelectFirstClickListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(View v) {
		// Position 1 is the second list entry; index 0 is not selected here.
		task.taskListView.setSelection(1);
	}

}
