/*
 * UI-thread handler for the xiaoxi entry: it shows tab 2, resets the group status, hides the
 * xiaoxi badge, and reloads messages if the message fragment exists.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuXiaoxiTabRunnable implements Runnable {
	final LeftMenuClickTask task;

	LeftMenuXiaoxiTabRunnable(LeftMenuClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.showTab(2);
		DataStore.setGroupStatus(0, true);
		task.menu.xiaoxiPlusView.setVisibility(View.GONE);
		if (task.activity.messageFragment != null) {
			((FragmentXiaoxi) task.activity.messageFragment)
					.reloadMessages();
		}
	}

}
