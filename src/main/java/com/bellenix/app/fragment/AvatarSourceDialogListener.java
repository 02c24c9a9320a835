package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Avatar source chooser: item 0 (相册) picks an image from the gallery (request 4608), item 1
 * (拍照) takes a photo into pickedUri (request 4352). Either way onActivityResult then crops into
 * cropOutputUri (request 4114).
 */
class AvatarSourceDialogListener implements DialogInterface.OnClickListener {

	final FragmentProfile profile;

	AvatarSourceDialogListener(FragmentProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File dir = profile.getActivity().getExternalCacheDir();
		// The crop step writes the avatar here and onActivityResult reads it back.
		profile.cropOutputUri = Uri.fromFile(new File(dir, "profilehead_crop.jpg"));
		switch (which) {
		case 0:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			profile.startActivityForResult(pick, 4608);
			break;
		case 1:
			profile.pickedUri = Uri.fromFile(new File(dir, "profilehead_camera.jpg"));
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, profile.pickedUri);
			profile.startActivityForResult(capture, 4352);
			break;
		default:
			break;
		}
	}
}
