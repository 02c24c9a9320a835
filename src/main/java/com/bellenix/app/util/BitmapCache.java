/*
 * Process-wide bitmap cache keyed by string. getInstance lazily builds the single instance under
 * the class lock, and get and put delegate to a BitmapLruCache sized at one eighth of
 * Runtime.maxMemory(). get returns null on a miss, and put returns the bitmap previously stored
 * under that key.
 */
package com.bellenix.app.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片缓存
 * 
 */
public class BitmapCache {
	private static BitmapCache instance = null;

	/*
	 * 使用LRU缓存缓存最近使用的图片，容量为虚拟机最大可用内存的1/8
	 */
	private LruCache cache = null;

	private BitmapCache() {
		cache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 8));
	}

	/**
	 * 取得BitmapCache的实例
	 */
	public synchronized static BitmapCache getInstance() {
		if (null == instance) {
			instance = new BitmapCache();
		}

		return instance;
	}

	/**
	 * 获取缓存的图片
	 */
	public Bitmap get(final String key) {
		return (Bitmap) cache.get(key);
	}

	/**
	 * 设置缓存的图片
	 */
	public Bitmap put(final String key, final Bitmap bitmap) {
		return (Bitmap) cache.put(key, bitmap);
	}
}
