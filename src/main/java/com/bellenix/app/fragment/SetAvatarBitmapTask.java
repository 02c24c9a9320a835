/*
 * UI-thread step posted by AvatarLoaderTask that places the loaded bitmap in that task's avatar
 * view.
 */
package com.bellenix.app.fragment;

import android.graphics.Bitmap;

class SetAvatarBitmapTask implements Runnable {
	final AvatarLoaderTask task;
	final Bitmap bitmap;
	
	SetAvatarBitmapTask(AvatarLoaderTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		this.task.avatar.setImageBitmap(bitmap);
	}
}
