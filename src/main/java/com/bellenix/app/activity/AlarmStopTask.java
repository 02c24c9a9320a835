/*
 * Runs on the UI thread to silence the alarm. It cancels the activity's vibrator and stops its
 * media player, each only if it exists, and stops the player only while it is playing.
 */
package com.bellenix.app.activity;

class AlarmStopTask implements Runnable {

	final AlarmTimerTask timerTask;
	
	AlarmStopTask(AlarmTimerTask timerTask) {
		this.timerTask = timerTask;
	}
	
	@Override
	public void run() {
		if (timerTask.activity.vibrator != null) {
			timerTask.activity.vibrator.cancel();
		}
		if (timerTask.activity.mediaPlayer != null && timerTask.activity.mediaPlayer.isPlaying()) {
			timerTask.activity.mediaPlayer.stop();
		}
	}
}
