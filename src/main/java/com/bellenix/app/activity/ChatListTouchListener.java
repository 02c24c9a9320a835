package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bellenix.app.util.AppUtils;

import java.util.Timer;

/**
 * Touching the message list puts the input bar back to rest: the keyboard closes, then the panels
 * fold and the hint returns. The touch still scrolls the list.
 */
class ChatListTouchListener implements View.OnTouchListener {
	final IMChatActivity activity;

	ChatListTouchListener(IMChatActivity imChatActivity) {
		activity = imChatActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && activity.inputActive) {
			AppUtils.hideSoftInput(activity);
			new Timer(true).schedule(new DelayedUiUpdateTask(activity), 100);
		}
		return false;
	}
}
