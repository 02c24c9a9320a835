/*
 * Runs on the UI thread for the huodong menu entry: it shows MainActivity's tab 0, resets the
 * friend-profile status, hides the huodong badge, and refreshes the activity fragment's tabs when
 * that fragment exists.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuHuodongTabRunnable implements Runnable{
	
	final LeftMenuClickTask task;
	
	LeftMenuHuodongTabRunnable(LeftMenuClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.showTab(0);
        DataStore.setFriendProfileStatus(0, true);
        task.menu.huodongPlusView.setVisibility(View.GONE);
        if (task.activity.activityFragment != null) {
            ((FragmentHuodong) task.activity.activityFragment).refreshTabs();
        }
	}

}
