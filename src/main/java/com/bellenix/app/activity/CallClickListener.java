package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "电话" in the check-in contact dialog: opens the dialer with the person's number.
 */
class CallClickListener implements DialogInterface.OnClickListener {
	final ContactInfoWindowListener holder;

	CallClickListener(ContactInfoWindowListener listener) {
		this.holder = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + holder.displayName));
		holder.owner.owner.startActivity(intent);
	}

}
