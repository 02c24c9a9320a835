/*
 * Dialog button handler held by FragmentInHuodongDetail whose onClick is empty, so pressing it
 * only lets the dialog close itself.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnClickListener {
	final FragmentInHuodongDetail owner;

	QuitCancelListener(FragmentInHuodongDetail detail) {
		owner = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
