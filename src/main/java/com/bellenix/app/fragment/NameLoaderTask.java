/*
 * Looks up the contact's name by phone number off the UI thread, then posts it to the text view
 * through SetNameTextTask.
 */
package com.bellenix.app.fragment;

import android.widget.TextView;

import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;

class NameLoaderTask implements Runnable {
	final FragmentPengyou fragment;
	final UserProfile contact;
	final TextView textView;

	NameLoaderTask(FragmentPengyou fragment, UserProfile contact,
			TextView textView) {
		this.fragment = fragment;
		this.contact = contact;
		this.textView = textView;
	}
	
	@Override
	public void run() {
		String real_name = AppUtils.getContactName(this.fragment.getActivity(), this.contact
				.getPhoneNumber());
		// If the fragment has lost its activity by the time the lookup ends, the name is dropped.
		if (this.fragment.getActivity() != null) {
			this.fragment.getActivity().runOnUiThread(new SetNameTextTask(this, real_name));
		}
	}
}
