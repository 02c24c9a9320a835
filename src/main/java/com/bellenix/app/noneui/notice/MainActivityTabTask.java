/*
 * Runnable that runs onTabAction on the held MainActivity for a tab index fixed at construction.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;

final class MainActivityTabTask implements Runnable {
	final MainActivity mainActivity;
	final int tabIndex;

	MainActivityTabTask(MainActivity mainActivity, int tabIndex) {
		this.mainActivity = mainActivity;
		this.tabIndex = tabIndex;
	}

	@Override
	public void run() {
		mainActivity.onTabAction(tabIndex);
	}
}
