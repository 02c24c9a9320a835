/*
 * Timer callback that runs the chat input-area reset on the activity's UI thread, where view
 * changes must happen.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class DelayedUiUpdateTask extends TimerTask {
	  final IMChatActivity activity;
	  
	  DelayedUiUpdateTask(IMChatActivity imChatActivity) {
		  
	      activity = imChatActivity;
      }
	  public void run() {
	    activity.runOnUiThread(new ResetChatViewsRunnable(this));
	  }
	}
