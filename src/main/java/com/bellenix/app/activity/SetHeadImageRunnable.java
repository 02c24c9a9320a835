/*
 * Runs on the UI thread to put the bitmap found by LoadHeadImageRunnable into the incoming
 * screen's background view.
 */
package com.bellenix.app.activity;

import android.graphics.Bitmap;

class SetHeadImageRunnable implements Runnable {
	final LoadHeadImageRunnable loader;
	final Bitmap bitmap;

	SetHeadImageRunnable(LoadHeadImageRunnable loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		loader.activity.profileBgView.setImageBitmap(bitmap);
	}
}
