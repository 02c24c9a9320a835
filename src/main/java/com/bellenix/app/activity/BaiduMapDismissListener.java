/*
 * Click handler for a map-activity dialog that dismisses the dialog on any button and does nothing
 * else.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class BaiduMapDismissListener implements DialogInterface.OnClickListener {
final BaiduMapActivity activity;

BaiduMapDismissListener(BaiduMapActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
}

}
