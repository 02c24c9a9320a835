package com.bellenix.app.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The LRU store of BitmapCache; its size counts bitmap bytes.
 */
class BitmapLruCache extends LruCache {

	final BitmapCache owner;

	BitmapLruCache(BitmapCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		Bitmap bitmap = (Bitmap) value;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
