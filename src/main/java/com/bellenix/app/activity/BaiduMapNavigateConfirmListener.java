/*
 * Positive-button handler of the navigation prompt. It starts navigation from the my-location
 * marker's position to the position held by the outer listener.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class BaiduMapNavigateConfirmListener implements DialogInterface.OnClickListener {

	final BaiduMapNavigateListener outer;

	BaiduMapNavigateConfirmListener(BaiduMapNavigateListener outer) {
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which) {
		outer.activity.startNavigation(outer.activity.myLocationMarker.getPosition(),
				outer.position);
	}
}
