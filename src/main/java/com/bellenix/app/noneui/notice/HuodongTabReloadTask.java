/*
 * Runnable whose run calls updateBadges on the held InHuodongTabActivity; the constructor also
 * keeps an engine reference.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

class HuodongTabReloadTask implements Runnable {
	final BMSShortDataEngine engine;
	final InHuodongTabActivity huodongTabActivity;

	HuodongTabReloadTask(BMSShortDataEngine engine, InHuodongTabActivity huodongTabActivity) {
		this.engine = engine;
		this.huodongTabActivity = huodongTabActivity;
	}

	@Override
	public void run() {
		huodongTabActivity.updateBadges();
	}
}
