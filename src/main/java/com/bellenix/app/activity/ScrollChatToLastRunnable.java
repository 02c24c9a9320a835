/*
 * Refreshes the message adapter, then selects the list's last row so the newest message is in
 * view.
 */
package com.bellenix.app.activity;

class ScrollChatToLastRunnable implements Runnable{
  final IMChatActivity activity;
  
  ScrollChatToLastRunnable(IMChatActivity imChatActivity) {
		activity = imChatActivity;
	}

	
	
	public void run() {
		activity.messageAdapter.refresh();
		activity.listView.setSelection(activity.listView.getCount() - 1);
	}
}
