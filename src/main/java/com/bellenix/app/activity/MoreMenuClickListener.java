/*
 * Closes the more panel and opens the expression panel in its place, resetting the more button
 * icon and hiding the indicator, keyboard and voice buttons.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;

class MoreMenuClickListener implements View.OnClickListener 
{
	final IMChatActivity activity;

	MoreMenuClickListener(IMChatActivity imChatActivity) {
		this.activity = imChatActivity;
	}

	@Override
	public void onClick(View v) {
		activity.morePanel.setVisibility(View.GONE);
		activity.moreButton.setBackgroundResource(R.drawable.icon_more_btn);
		activity.expressionPanel.setVisibility(View.VISIBLE);
		activity.expressionIndicator.setVisibility(View.INVISIBLE);
		activity.keyboardButton.setVisibility(View.GONE);
		activity.voiceButton.setVisibility(View.GONE);
	}



}
