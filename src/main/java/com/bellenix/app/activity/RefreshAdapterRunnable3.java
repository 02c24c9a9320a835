/*
 * Deferred call that refreshes the chat activity's message adapter when the runnable executes.
 */
package com.bellenix.app.activity;

class RefreshAdapterRunnable3 implements Runnable{
  final IMChatActivity activity;
  
  RefreshAdapterRunnable3(IMChatActivity chatActivity) {
	  this.activity = chatActivity;
  }
  
  
  public void run()
  {
    activity.messageAdapter.refresh();
  }
}
