/*
 * Deferred call that refreshes the chat activity's message adapter when the runnable executes.
 */
package com.bellenix.app.activity;

class RefreshAdapterRunnable8 implements Runnable{
  final IMChatActivity activity;
  
  RefreshAdapterRunnable8(IMChatActivity chatActivity) {
	  this.activity = chatActivity;
  }
  
  
  public void run()
  {
    activity.messageAdapter.refresh();
  }
}
