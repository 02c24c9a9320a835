/*
 * Negative-button listener for the install prompt. Its click does nothing, so the dialog's own
 * dismissal is the only effect.
 */
package com.bellenix.app.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final UpgradeHandler handler;

	CancelClickListener(UpgradeHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
			
	}
}
