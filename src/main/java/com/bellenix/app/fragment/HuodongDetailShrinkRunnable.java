/*
 * Shrinks the detail fragment's time icon to 14 dp square and its time, separator and period texts
 * to 14 sp, the counterpart of HuodongDetailEnlargeRunnable's 16-unit sizes.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class HuodongDetailShrinkRunnable implements Runnable {
	final HuodongDetailScaleTimerTask timerTask;

	HuodongDetailShrinkRunnable(HuodongDetailScaleTimerTask huodongDetailScaleTimerTask) {
		this.timerTask = huodongDetailScaleTimerTask;
	}

	@Override
	public void run() {
		// LayoutParams take pixels, hence dpToPx; setTextSize(float) takes sp.
		timerTask.detail.timeIcon.getLayoutParams().height = AppUtils
				.dpToPx(timerTask.detail.activity, 14);
		timerTask.detail.timeIcon.getLayoutParams().width = AppUtils.dpToPx(timerTask.detail.activity, 14);
		timerTask.detail.timeText
				.setTextSize(14);
		timerTask.detail.timeSplitText
				.setTextSize(14);
		timerTask.detail.periodText
				.setTextSize(14);
	}
}
