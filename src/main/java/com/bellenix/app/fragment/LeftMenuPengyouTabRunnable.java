/*
 * UI-thread handler for the pengyou entry: it shows MainActivity's tab 1, resets the task status,
 * hides the pengyou badge, and reloads friends if the friends fragment exists.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuPengyouTabRunnable implements Runnable {

	final LeftMenuClickTask task;

	LeftMenuPengyouTabRunnable(LeftMenuClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.showTab(1);
		DataStore.setTaskStatus(0, true);
		task.menu.pengyouPlusView.setVisibility(View.GONE);
		if (task.activity.friendsFragment != null) {
			((FragmentPengyou) task.activity.friendsFragment)
					.loadFriends();
		}
	}

}
