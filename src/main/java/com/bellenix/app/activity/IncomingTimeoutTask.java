/*
 * Timer task whose run executes on the Timer thread, so it hands the teardown over to the
 * activity's UI thread.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class IncomingTimeoutTask extends TimerTask {
	  final RtvIncomingActivity activity;

	  IncomingTimeoutTask(RtvIncomingActivity activity) {
		  this.activity = activity;
	  }

	  @Override
	  public void run() {
		  activity.runOnUiThread(new IncomingTimeoutRunnable(this));
	  }
	}
