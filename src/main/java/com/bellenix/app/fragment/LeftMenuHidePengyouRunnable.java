/*
 * Posted after leaving for tab 1: it resets the DataStore task status to 0 and hides the pengyou
 * badge view on the UI thread.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuHidePengyouRunnable implements Runnable {

	final LeftMenuInHuodongClickTask task;

	LeftMenuHidePengyouRunnable(LeftMenuInHuodongClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DataStore.setTaskStatus(0, true);
		task.menu.pengyouPlusView.setVisibility(View.GONE);
	}

}
