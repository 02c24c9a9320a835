package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * "拍照" in the profile dialog: takes an avatar with the camera into photoUri; the result comes
 * back as 4352.
 */
class CameraClickListener implements View.OnClickListener {
	final LoginRegActivity activity;
	final AlertDialog dialog;

	CameraClickListener(LoginRegActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.photoUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "profilehead_camera.jpg"));
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
		activity.startActivityForResult(capture, 4352);
		dialog.dismiss();
	}
}
