/*
 * Runnable that updates badges on the held InHuodongTabActivity each time it runs; it also carries
 * an engine reference.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

class HuodongTabSyncTask implements Runnable {
	final BMSShortDataEngine engine;
	final InHuodongTabActivity huodongTabActivity;

	HuodongTabSyncTask(BMSShortDataEngine engine, InHuodongTabActivity huodongTabActivity) {
		this.engine = engine;
		this.huodongTabActivity = huodongTabActivity;
	}

	@Override
	public void run() {
		huodongTabActivity.updateBadges();
	}
}
