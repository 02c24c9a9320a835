/*
 * Deferred call that refreshes the chat activity's message adapter when the runnable executes.
 */
package com.bellenix.app.activity;

class RefreshAdapterRunnable4 implements Runnable{
  final IMChatActivity activity;
  
  RefreshAdapterRunnable4(IMChatActivity chatActivity) {
	  this.activity = chatActivity;
  }
  
  
  public void run()
  {
    activity.messageAdapter.refresh();
  }
}
