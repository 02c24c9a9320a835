package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Bill photo source chooser: item 0 (相册) picks an image from the gallery (request 0x1200), item 1
 * (拍照) takes a photo into imageUri (request 0x1100). Either way onActivityResult then crops into
 * cameraUri (request 4122).
 */
class PhotoPickListener implements DialogInterface.OnClickListener {
	final TaskSingleBillActivity activity;

	PhotoPickListener(TaskSingleBillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File dir = activity.getExternalCacheDir();
		// The crop step writes the picture here and onActivityResult decodes it.
		activity.cameraUri = Uri.fromFile(new File(dir, "billpic_crop.jpg"));
		switch (which) {
		case 0:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(pick, 0x1200);
			break;
		case 1:
			activity.imageUri = Uri.fromFile(new File(dir, "billpic_camera.jpg"));
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
			activity.startActivityForResult(capture, 0x1100);
			break;
		default:
			break;
		}
	}
}
