/*
 * On the UI thread, stops the incoming screen's vibration and sound, cancels its timer task,
 * removes the overlay view and finishes the activity.
 */
package com.bellenix.app.activity;

class IncomingTimeoutRunnable implements Runnable {
	final IncomingTimeoutTask timerTask;
	
	IncomingTimeoutRunnable(IncomingTimeoutTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		if (timerTask.activity.vibrator != null) {
			timerTask.activity.vibrator.cancel();
		}
		if (timerTask.activity.player != null) {
			timerTask.activity.player.stop();
		}
		// Cancelling keeps the timer task from firing again.
		timerTask.cancel();
		// removeViewImmediate throws for a view that is not attached, hence the attachment check.
		if (timerTask.activity.windowManager != null && timerTask.activity.rootView.isAttachedToWindow()) {
			timerTask.activity.windowManager.removeViewImmediate(timerTask.activity.rootView);
		}
		timerTask.activity.finish();
	}
}
