/*
 * A click on the friend card's phone entry hands the friend's number to the system dialer, started
 * from the hosting fragment.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bellenix.app.noneui.cache.UserProfile;

/**
 * Opens the dialer with the friend's phone number from the friend card.
 */
class CallPhoneClickListener implements View.OnClickListener {
	final FragmentPengyou fragment;
	final UserProfile target;

	CallPhoneClickListener(FragmentPengyou fragment, UserProfile target) {
		this.fragment = fragment;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		// ACTION_DIAL only prefills the dialer with the number, so the user still has to start the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + target.getPhoneNumber()));
		fragment.startActivity(intent);
	}
}
