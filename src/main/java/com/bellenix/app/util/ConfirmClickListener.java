/*
 * Default positive-button handler for DateTimeDialog, used when no positiveListener is set. It
 * writes the dialog's current dateTime, formatted by AppUtils.formatDateTime, into the target
 * TextView when there is one.
 */
package com.bellenix.app.util;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final DateTimeDialog owner;

	ConfirmClickListener(DateTimeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.targetView != null) {
			owner.targetView.setText(AppUtils.formatDateTime(owner.dateTime));
		}
	}

}
