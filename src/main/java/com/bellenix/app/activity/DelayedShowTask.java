/*
 * Timer callback that posts the member-section view toggling to the detail activity's UI thread,
 * away from the timer thread.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {
	  final HuodongDetailActivity activity;
	  
	  DelayedShowTask(HuodongDetailActivity baseFragmentActivity) {
		  
	      activity = baseFragmentActivity;
      }
	  public void run() {
	    activity.runOnUiThread(new ShowViewsRunnable(this));
	  }
	}
