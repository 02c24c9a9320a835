/*
 * Cancel handler for the search progress dialog. When the user backs out of a pending search, it
 * dismisses the dialog if it is still showing, logs the cancellation and finishes the map
 * activity.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.util.Logger;

class BaiduMapCancelSearchListener implements DialogInterface.OnCancelListener {

	final BaiduMapSearchListener outer;

	BaiduMapCancelSearchListener(BaiduMapSearchListener outer) {
		this.outer = outer;
	}

	public void onCancel(DialogInterface dialog) {
		if (outer.activity.progressDialog.isShowing()) {
			outer.activity.progressDialog.dismiss();
		}
		Logger.log(Logger.levelDebug, "map", "cancel retrieve location");
		outer.activity.finish();
	}
}
