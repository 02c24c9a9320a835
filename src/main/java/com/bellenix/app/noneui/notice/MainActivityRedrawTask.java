/*
 * Runnable that calls updateNavigation on the held MainActivity when run; an engine reference is
 * also stored.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;

class MainActivityRedrawTask implements Runnable {
	final BMSShortDataEngine engine;
	final MainActivity mainActivity;

	MainActivityRedrawTask(BMSShortDataEngine engine, MainActivity mainActivity) {
		this.engine = engine;
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		mainActivity.updateNavigation();
	}
}
