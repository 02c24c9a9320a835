/*
 * Dialog button handler with an empty body, so pressing the button runs no action of its own.
 */
package com.bellenix.app.adapter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final MemberListAdapter adapter;

	DismissClickListener(MemberListAdapter a) {
		super();
		adapter = a;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
