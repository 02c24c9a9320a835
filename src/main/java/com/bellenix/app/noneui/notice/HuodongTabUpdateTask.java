/*
 * Runnable that has the held InHuodongTabActivity update its badges when run, while also holding
 * an engine reference.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

class HuodongTabUpdateTask implements Runnable {
	final BMSShortDataEngine engine;
	final InHuodongTabActivity huodongTabActivity;

	HuodongTabUpdateTask(BMSShortDataEngine engine, InHuodongTabActivity huodongTabActivity) {
		this.engine = engine;
		this.huodongTabActivity = huodongTabActivity;
	}

	@Override
	public void run() {
		huodongTabActivity.updateBadges();
	}
}
