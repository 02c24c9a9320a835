/*
 * UI-thread step posted after leaving for MainActivity's tab 0: it resets the friend-profile
 * status in DataStore to 0 and hides the huodong badge.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuHideHuodongRunnable implements Runnable {

	final LeftMenuInHuodongClickTask task;

	LeftMenuHideHuodongRunnable(LeftMenuInHuodongClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DataStore.setFriendProfileStatus(0, true);
		task.menu.huodongPlusView.setVisibility(View.GONE);
	}
}
