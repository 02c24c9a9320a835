/*
 * Runnable that updates navigation on the held MainActivity and then fires tab action 4, in that
 * order.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;

class MainActivityRefreshTask implements Runnable {
	final BMSShortDataEngine engine;
	final MainActivity mainActivity;

	MainActivityRefreshTask(BMSShortDataEngine engine, MainActivity mainActivity) {
		this.engine = engine;
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.updateNavigation();
		mainActivity.onTabAction(4);
	}
}
