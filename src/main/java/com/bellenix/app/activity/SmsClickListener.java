/*
 * Dialog button handler that opens an SMS compose screen. It does this by viewing a smsto: URI
 * built from the holder's displayName, started from holder.owner.owner.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class SmsClickListener implements DialogInterface.OnClickListener {
final ContactInfoWindowListener holder;

SmsClickListener(ContactInfoWindowListener listener) {
	this.holder = listener;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + holder.displayName));
	holder.owner.owner.startActivity(intent);
}

}
