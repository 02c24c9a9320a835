/*
 * Runnable that runs tab action 3 on the held MainActivity and only afterwards updates its
 * navigation.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;

class MainActivityUpdateTask implements Runnable {
	final BMSShortDataEngine engine;
	final MainActivity mainActivity;

	MainActivityUpdateTask(BMSShortDataEngine engine, MainActivity mainActivity) {
		this.engine = engine;
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.onTabAction(3);
		mainActivity.updateNavigation();
	}
}
