package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * "照片" in the profile dialog: picks an avatar from the gallery; the result comes back as 4608.
 */
class PictureClickListener implements View.OnClickListener {
	final LoginRegActivity activity;
	final AlertDialog dialog;

	PictureClickListener(LoginRegActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(pick, 4608);
		dialog.dismiss();
	}
}
