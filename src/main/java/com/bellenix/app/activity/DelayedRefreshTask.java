/*
 * Timer callback that moves the chat view update onto the activity's UI thread, since timer tasks
 * run on a background thread.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class DelayedRefreshTask extends TimerTask {
	  final IMChatActivity activity;
	  
	  DelayedRefreshTask(IMChatActivity imChatActivity) {
		  
	      activity = imChatActivity;
      }
	  public void run() {
	    activity.runOnUiThread(new RefreshChatRunnable(this));
	  }
	}
