/*
 * Dialog click handler with an empty body, so choosing its button has no effect beyond what the
 * dialog itself does.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class IMChatNoOpClickListener implements DialogInterface.OnClickListener {

	final IMChatAllHistoryFragment fragment;

	IMChatNoOpClickListener(IMChatAllHistoryFragment in_fragment) {
		fragment = in_fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
