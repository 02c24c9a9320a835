/*
 * Refreshes the chat activity's message list whenever the keyboard-aware layout reports a size
 * change; the sizes themselves are ignored.
 */
package com.bellenix.app.activity;

import com.bellenix.app.view.KeyboardLayoutListener;

class ChatLayoutListener implements KeyboardLayoutListener 
{
	final ChatActivity activity;

	ChatLayoutListener(ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	@Override
	public void onLayoutChanged(int w, int h, int oldW, int oldH) 
	{
		activity.refreshList();
		
	}

}
