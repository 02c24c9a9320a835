/*
 * Forwards a chat message to a chosen contact, reusing the contact picker of
 * SelectPengyouPopupActivity. onCreate stores the message id from the forward_msg_id extra and
 * hooks the selection button to ForwardSelectClickListener. On an OK result, onActivityResult
 * closes any open IMChatActivity and opens a new one for targetProfile, carrying the message id.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.UserProfile;

public class ForwardMessageActivity extends SelectPengyouPopupActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results go straight to the superclass handling.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// Closing the existing chat screen avoids two chat instances; failures, such as no
				// open instance, are ignored.
				IMChatActivity.instance.finish();
			} catch(Exception ex) { 
			}

			Intent intent = new Intent(ForwardMessageActivity.this,
					IMChatActivity.class);
			// it is single chat
			
			if (targetProfile == null) {
				return;
			}

			// The target id is prefixed with "u", e.g. 42 becomes "u42".
			intent.putExtra("userId",
					String.format("u%s", targetProfile.getUserId()));
			intent.putExtra("forward_msg_id", forwardMsgId);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selectok button is looked up after super.onCreate, which must already have set a
		// layout containing it.
		forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		findViewById(R.id.selectok).setOnClickListener(new ForwardSelectClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Read when an OK result arrives; it stays null until a contact has been chosen.
	 */
	UserProfile targetProfile;
	private String forwardMsgId;

}
