/*
 * Background job that finds the current user's own activity and posts its hddesc.jpg picture to
 * the profile background through ProfileSetAvatarBitmapTask.
 */
package com.bellenix.app.fragment;

import android.graphics.Bitmap;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

class ProfileAvatarLoaderTask implements Runnable {
	final FragmentProfile profile;
	
	ProfileAvatarLoaderTask(FragmentProfile profile) {
		this.profile = profile;
	}
	
	@Override
	public void run() {
		// The first matching activity whose picture loads ends the loop. A null bitmap or a
		// detached fragment lets the scan continue.
		for (int i = 0; i < DataStore.activities.size(); i++) {
			if (((Outting) DataStore.activities.valueAt(i)).people.getOwnerId() == DataStore
					.getCurrentUserId()) {
				final Bitmap bitmap = ((Outting) DataStore.activities.valueAt(i)).loadPic(
						"hddesc.jpg");
				if (bitmap != null && this.profile.getActivity() != null) {
					this.profile.getActivity().runOnUiThread(new ProfileSetAvatarBitmapTask(this, bitmap));
					break;
				}
			}
		}
	}
}
