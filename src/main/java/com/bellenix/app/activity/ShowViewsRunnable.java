/*
 * Runs on the UI thread for DelayedShowTask, hiding membersLayout and showing memberTextLayout and
 * memberLessIcon.
 */
package com.bellenix.app.activity;

import android.view.View;

class ShowViewsRunnable implements Runnable{
	final DelayedShowTask task;
	
	ShowViewsRunnable(DelayedShowTask fromTask) {
		task = fromTask;
	}
    
	public void run() {
		task.activity.membersLayout.setVisibility(View.GONE);
		task.activity.memberTextLayout.setVisibility(View.VISIBLE);
		task.activity.memberLessIcon.setVisibility(View.VISIBLE);
	}
  }
