package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuProfileTabRunnable implements Runnable {

	final LeftMenuClickTask task;

	LeftMenuProfileTabRunnable(LeftMenuClickTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Tab 3 clears its badge through setUnreadCount(0, true).
		task.activity.showTab(3);
		DataStore.setUnreadCount(0, true);
		task.menu.shedingPlusView.setVisibility(View.GONE);
		if (task.activity.profileFragment != null) {
			FragmentProfile profileFragment = (FragmentProfile) task.activity.profileFragment;
			// The help switch is resynced with the session setting, but only once the
			// fragment has created it.
			if (profileFragment.helpSwitch != null) {
				profileFragment.helpSwitch.setChecked(MyApplication
						.getUserSession().isIndicatorOn(null));
			}
		}
	}

}
