/*
 * Opens ChatActivity for the contact. The numeric user id goes in from_id, and the chat id is "u"
 * followed by that id, so user 42 becomes "u42".
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.noneui.cache.UserProfile;

class OpenChatClickListener implements View.OnClickListener {
	final FragmentPengyou fragment;
	final UserProfile contact;
	
	OpenChatClickListener(FragmentPengyou fragment, UserProfile contact) {
		this.fragment = fragment;
		this.contact = contact;
	}
	
	@Override
	public void onClick(View v) {
		Intent mainActivity = new Intent(
				this.fragment.getActivity(), ChatActivity.class);
		mainActivity.putExtra("from_id", this.contact.getUserId());
		mainActivity.putExtra("emfrom", String.format("u%d",
				this.contact.getUserId()));

		this.fragment.getActivity().startActivity(
				mainActivity);
	}
}
