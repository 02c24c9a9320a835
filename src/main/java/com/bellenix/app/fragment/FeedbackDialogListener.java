/*
 * When the dialog is confirmed, sends the feedback text through the web client, together with the
 * current user and a type taken from the radio group.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class FeedbackDialogListener implements DialogInterface.OnClickListener {    
	final FragmentProfile profile;
	
	FeedbackDialogListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The type defaults to the bug value. Only the advice button changes it, so any other
		// checked id, including none, keeps the default.
		String type = "报错";
		switch (profile.feedbackTypeGroup.getCheckedRadioButtonId()) {
		case R.id.radio_bug:
			type = "报错";
			break;
		case R.id.radio_advice:
			type = "建议";
			break;
		default:
			break;
		}
		// Empty feedback is dropped without any message.
		if (profile.feedbackText.getText().toString().length() > 0) {
			MyApplication.getWebClient().feedback(
					profile.handler,
					24626,
					DataStore.getCurrentUser(), type, 
					profile.feedbackText.getText().toString());
		}
	}
}
