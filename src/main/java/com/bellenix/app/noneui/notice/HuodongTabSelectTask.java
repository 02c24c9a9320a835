/*
 * Runnable that refreshes one tab of the held InHuodongTabActivity, with the tab index fixed at
 * construction.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

final class HuodongTabSelectTask implements Runnable {
	final InHuodongTabActivity huodongTabActivity;
	final int tabIndex;

	HuodongTabSelectTask(InHuodongTabActivity huodongTabActivity, int tabIndex) {
		this.huodongTabActivity = huodongTabActivity;
		this.tabIndex = tabIndex;
	}

	@Override
	public void run() {
		huodongTabActivity.refreshTab(tabIndex);
	}
}
