/*
 * Moves the chat list's selection to its item count, scrolling the list to its end.
 */
package com.bellenix.app.activity;

class ScrollToBottomRunnable implements Runnable
{
	final ChatActivity activity;
	ScrollToBottomRunnable(ChatActivity chatActivity) {
  	  activity = chatActivity;
    }
  public void run()
  {    	
    activity.listView.setSelection(activity.listView.getCount());        
  }
}
