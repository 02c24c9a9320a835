/*
 * On tap, builds a UserProfile from the contact entry's name and phone. It asks the API manager
 * for that person's details, with the reply going to the adapter's handler, and then shows the
 * adding dialog for the row position.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class ContactDetailClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	final ContactEntry contact;
	final int position;

	ContactDetailClickListener(FriendListAdapter a0, ContactEntry a1, int a2) {
		super();
		adapter = a0;
		contact = a1;
		position = a2;
	}

	@Override
	public void onClick(View arg0) {
		// The adapter's context must be an AddPengyouActivity, or this cast throws
		// ClassCastException.
		AddPengyouActivity activity = (AddPengyouActivity) adapter.context;
		UserProfile user = new UserProfile();

		user.setDisplayName(contact.getName());
		user.setPhoneNumber(contact.getPhone());

		MyApplication.getVbtsApiManager().getOtherPeopleDetail(adapter.handler, 0x6005, user);
		activity.showAddingDialog(user, position);
	}
}
