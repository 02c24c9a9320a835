package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

/**
 * Restores the time row to its larger size: a 16 dp icon and 16 sp text. It is the counterpart of
 * the 14 size shrink.
 */
class HuodongDetailEnlargeRunnable implements Runnable {

	final ScheduledUiTimerTask owner;

	HuodongDetailEnlargeRunnable(ScheduledUiTimerTask scheduledUiTimerTask) {
		this.owner = scheduledUiTimerTask;
	}

	@Override
	public void run() {
		owner.fragment.timeIcon.getLayoutParams().height = AppUtils
				.dpToPx(owner.fragment.activity,
						16);
		owner.fragment.timeIcon.getLayoutParams().width = AppUtils.dpToPx(
				owner.fragment.activity,
				16);
		owner.fragment.timeText
				.setTextSize(16);
		owner.fragment.timeSplitText
				.setTextSize(16);
		owner.fragment.periodText
				.setTextSize(16);
	}

}
