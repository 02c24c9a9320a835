/*
 * When the chat text input loses focus, hides that input and shows the hint view in its place;
 * gaining focus changes nothing.
 */
package com.bellenix.app.activity;

import android.view.View;

class InputFocusListener implements View.OnFocusChangeListener {
	final IMChatActivity activity;

	InputFocusListener(IMChatActivity imChatActivity) {
		this.activity = imChatActivity;
	}	  
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus)
		{
			v.setVisibility(View.GONE);
			activity.inputHint.setVisibility(View.VISIBLE);
		}
	}

}
