/*
 * Posted after leaving for tab 2: it resets the DataStore group status to 0 and hides the xiaoxi
 * badge view on the UI thread.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuHideXiaoxiRunnable implements Runnable {

	final LeftMenuInHuodongClickTask task;

	LeftMenuHideXiaoxiRunnable(LeftMenuInHuodongClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DataStore.setGroupStatus(0, true);
		task.menu.xiaoxiPlusView.setVisibility(View.GONE);
	}
}
