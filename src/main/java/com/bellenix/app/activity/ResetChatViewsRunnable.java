/*
 * Returns the chat input area to its idle state on the UI thread: clears the input flag, shows the
 * hint, more and voice buttons, and hides the editor, send button, panels and keyboard button.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;

class ResetChatViewsRunnable implements Runnable{
	final DelayedUiUpdateTask task;
	
	ResetChatViewsRunnable(DelayedUiUpdateTask delayedUiUpdateTask){
		task = delayedUiUpdateTask;
	}
    
	public void run() {
		// Clearing inputActive makes expression taps stop editing the text.
		task.activity.inputActive = false;
		task.activity.inputHint.setVisibility(View.VISIBLE);
		task.activity.editText.setVisibility(View.GONE);
		task.activity.morePanel.setVisibility(View.GONE);
		task.activity.moreButton.setBackgroundResource(R.drawable.icon_more_btn);
		task.activity.sendButton.setVisibility(View.GONE);
		task.activity.moreButton.setVisibility(View.VISIBLE);
		task.activity.expressionPanel.setVisibility(View.GONE);
		task.activity.expressionIndicator.setVisibility(View.GONE);
		task.activity.voiceButton.setVisibility(View.VISIBLE);
		task.activity.keyboardButton.setVisibility(View.GONE);

	}
  }
