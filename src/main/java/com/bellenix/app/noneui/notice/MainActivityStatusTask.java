/*
 * Runnable that refreshes activity tab 2, runs tab action 2 and then updates navigation on the
 * held MainActivity, in that order.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;

class MainActivityStatusTask implements Runnable {
	final BMSShortDataEngine engine;
	final MainActivity mainActivity;

	MainActivityStatusTask(BMSShortDataEngine engine, MainActivity mainActivity) {
		this.engine = engine;
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.refreshActivityTab(2);
		mainActivity.onTabAction(2);
		mainActivity.updateNavigation();
	}
}
