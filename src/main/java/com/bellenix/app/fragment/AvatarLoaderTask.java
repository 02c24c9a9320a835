/*
 * Background job that finds the contact's own activity picture and passes it to the UI thread as
 * the avatar bitmap.
 */
package com.bellenix.app.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;

class AvatarLoaderTask implements Runnable {
	final FragmentPengyou fragment;
	final UserProfile contact;
	final ImageView avatar;
	
	AvatarLoaderTask(FragmentPengyou fragment, UserProfile contact,
			ImageView avatar) {
		this.fragment = fragment;
		this.contact = contact;
		this.avatar = avatar;
	}
	
	@Override
	public void run() {
		// Scans each cached activity. The first one whose owner id matches the contact and whose
		// hddesc.jpg loads to a non-null bitmap ends the loop. A null bitmap or a detached
		// fragment lets the scan go on.
		for (int i = 0; i < DataStore.activities.size(); i++) {
			if (((Outting) DataStore.activities.valueAt(i)).people.getOwnerId() == this.contact
					.getUserId()) {
				Bitmap bitmap = ((Outting) DataStore.activities.valueAt(i)).loadPic(
						"hddesc.jpg");
				if (bitmap != null && this.fragment.getActivity() != null) {
					// Views may only be changed on the UI thread, so the bitmap is handed to
					// SetAvatarBitmapTask.
					this.fragment.getActivity().runOnUiThread(new SetAvatarBitmapTask(this, bitmap));
					
					break;
				}
			}
		}
	}
}
