/*
 * Posted after leaving for tab 3: it sets the DataStore unread count to 0 and hides the sheding
 * badge view on the UI thread.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.cache.DataStore;

class LeftMenuHideProfileRunnable implements Runnable{

	final LeftMenuInHuodongClickTask task;

	LeftMenuHideProfileRunnable(LeftMenuInHuodongClickTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		DataStore.setUnreadCount(0, true);
        task.menu.shedingPlusView.setVisibility(View.GONE);
		
	}

}
