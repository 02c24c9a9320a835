/*
 * UI-thread step of DelayedRefreshTask that updates the chat view through the task's activity.
 */
package com.bellenix.app.activity;

class RefreshChatRunnable implements Runnable{
	final DelayedRefreshTask task;
	
	RefreshChatRunnable(DelayedRefreshTask delayedRefreshTask){
		task = delayedRefreshTask;
	}
    
	public void run() {
		task.activity.updateChatView();
    
	}
  }
