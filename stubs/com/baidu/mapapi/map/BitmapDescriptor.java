// Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Either a drawable resource id (kept as the id, nothing decodes it) or a bitmap drawn from a
 * view.
 */
public final class BitmapDescriptor {
	final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	BitmapDescriptor(Bitmap bitmap) {
		this.resourceId = 0;
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
