/*
 * Runs on the UI thread after ProfileAvatarLoaderTask posts it, and sets the loaded bitmap as the
 * profile's background image.
 */
package com.bellenix.app.fragment;

import android.graphics.Bitmap;

class ProfileSetAvatarBitmapTask implements Runnable {
	final ProfileAvatarLoaderTask task;
	final Bitmap bitmap;
	
	ProfileSetAvatarBitmapTask(ProfileAvatarLoaderTask task,
			Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		this.task.profile.profileBg.setImageBitmap(this.bitmap);
	}
}
