/*
 * Timer task that posts HuodongDetailShrinkRunnable to the detail fragment's activity UI thread,
 * and skips the post once that activity reference is null.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class HuodongDetailScaleTimerTask extends TimerTask {

	final FragmentInHuodongDetail detail;

	HuodongDetailScaleTimerTask(FragmentInHuodongDetail f) {
		this.detail = f;
	}

	@Override
	public void run() {
		if (detail.activity != null) {
			detail.activity
					.runOnUiThread(new HuodongDetailShrinkRunnable(this));
		}
	}

}
