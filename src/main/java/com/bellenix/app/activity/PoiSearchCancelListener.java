/*
 * Cancel handler for the location search progress dialog, reached through the suggestion click
 * listener that created it.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.util.Logger;

class PoiSearchCancelListener implements DialogInterface.OnCancelListener  {
final PoiSuggestionClickListener itemClickListener;

PoiSearchCancelListener(PoiSuggestionClickListener listener) {
	this.itemClickListener = listener;
}

@Override
public void onCancel(DialogInterface dialog) {
	// The dialog is dismissed only if still showing, then the cancel is logged and the whole map
	// activity finishes.
	if (itemClickListener.activity.progressDialog.isShowing()) {
		itemClickListener.activity.progressDialog.dismiss();
	}
	Logger.log(Logger.levelDebug, "map", "cancel retrieve location");
	itemClickListener.activity.finish();
}

}
