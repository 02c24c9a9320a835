/*
 * Placeholder bitmap drawable that weakly remembers which ImageLoadTask is filling its view, so a
 * newer request can find and cancel it.
 */
package com.bellenix.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
	private final WeakReference taskRef;

	public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask task) {
		super(res, bitmap);
		this.taskRef = new WeakReference(task);
	}
	
	/**
	 * Returns null once the task has been garbage-collected.
	 */
	public ImageLoadTask getTask() {
	    return (ImageLoadTask) this.taskRef.get();
	}
}
