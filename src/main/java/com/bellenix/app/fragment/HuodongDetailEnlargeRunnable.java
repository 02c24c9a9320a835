/*
 * Enlarges the time icon to 16 dp square and the time, separator and period texts to 16 sp,
 * reaching the views through owner.owner.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class HuodongDetailEnlargeRunnable implements Runnable {

	final ScheduledUiTimerTask owner;

	HuodongDetailEnlargeRunnable(ScheduledUiTimerTask scheduledUiTimerTask) {
		this.owner = scheduledUiTimerTask;
	}

	@Override
	public void run() {
		// LayoutParams take pixels, hence the dpToPx conversion, while setTextSize(float) takes sp
		// directly.
		owner.owner.timeIcon.getLayoutParams().height = AppUtils
				.dpToPx(owner.owner.activity,
						16);
		owner.owner.timeIcon.getLayoutParams().width = AppUtils.dpToPx(
				owner.owner.activity,
				16);
		owner.owner.timeText
				.setTextSize(16);
		owner.owner.timeSplitText
				.setTextSize(16);
		owner.owner.periodText
				.setTextSize(16);
	}

}
