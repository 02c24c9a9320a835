/*
 * Timer callback that runs on the timer's own thread and passes the alarm shutdown to the UI
 * thread through AlarmStopTask.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class AlarmTimerTask extends TimerTask {

	final AlarmActivity activity;
	
	AlarmTimerTask(AlarmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.runOnUiThread(new AlarmStopTask(this));
	}
	
}
