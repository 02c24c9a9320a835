/*
 * Receives the rendered map snapshot bitmap and passes it, with the intent stored at construction,
 * to the activity's finishWithPicture.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;

class BaiduMapSnapshotCallback implements BaiduMap.SnapshotReadyCallback {

	final BaiduMapActivity activity;

	final Intent intent;

	BaiduMapSnapshotCallback(BaiduMapActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void onSnapshotReady(Bitmap snapshot) {
		activity.finishWithPicture(intent, snapshot);
	}
}
