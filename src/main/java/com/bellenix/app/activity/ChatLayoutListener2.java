/*
 * Scrolls NewChatActivity to its last message on every reported layout change. It ignores the old
 * and new coordinates it receives.
 */
package com.bellenix.app.activity;

import com.bellenix.app.view.KeyboardLayoutListener;

/**
 * 用于消息滚动
 */
class ChatLayoutListener2 implements KeyboardLayoutListener
{
	final NewChatActivity activity;
	
	ChatLayoutListener2(NewChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLayoutChanged(int l, int t, int oldL, int oldT)
	{
       activity.scrollToBottom();
	}
}
