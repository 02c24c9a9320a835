/*
 * Looks for a picture for the incoming caller and hands it to the UI thread for the background
 * image.
 */
package com.bellenix.app.activity;

import android.graphics.Bitmap;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;

class LoadHeadImageRunnable implements Runnable {
	final RtvIncomingActivity activity;

	LoadHeadImageRunnable(RtvIncomingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Outting curOutting = null;
		// Only a caller among the friends has outings to take a picture from.
		UserProfile caller = (UserProfile) DataStore.friends.get(activity.callerId);
		if (caller == null)
			return;

		// Scans every outing for one whose people user id equals the caller's id. It uses the
		// first one that yields a "hddesc.jpg" bitmap; if none does, the view is left unchanged.
		for (int i = 0; i < DataStore.activities.size(); i++) {
			Outting outting = (Outting) DataStore.activities.valueAt(i);
			if (outting.people.getUserId() == caller.getId()) {
				curOutting = (Outting) DataStore.activities.valueAt(i);
				Bitmap file = curOutting.loadPic("hddesc.jpg");
				if (file != null) {
					// The bitmap is posted because view updates must happen on the UI thread,
					// while this may run on another thread.
					activity.runOnUiThread(new SetHeadImageRunnable(this, file));
					break;
				}
			}
		}
	}
}
