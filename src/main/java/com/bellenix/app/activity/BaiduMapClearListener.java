/*
 * Clear button handler that drops the stored current location and runs locate again without it.
 */
package com.bellenix.app.activity;

import android.view.View;

class BaiduMapClearListener implements View.OnClickListener {
	final BaiduMapActivity activity;
	
	BaiduMapClearListener(BaiduMapActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.currentLocation = null;
		activity.locate();
	}
}
