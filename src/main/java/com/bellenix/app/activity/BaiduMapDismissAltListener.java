/*
 * Button handler for a dialog shown by the map activity: whichever button is pressed, it only
 * dismisses that dialog.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class BaiduMapDismissAltListener implements DialogInterface.OnClickListener {
final BaiduMapActivity activity;

BaiduMapDismissAltListener(BaiduMapActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
}

}
