/*
 * Opens ChatActivity for the contact shown in a list row. It passes the profile id as a number and
 * as a "u"-prefixed string.
 */
package com.bellenix.app.adapter;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.contact.ContactItem;

class ChatClickListener implements View.OnClickListener {
	final PengyouListAdapter adapter;
	final ContactItem item;

	ChatClickListener(PengyouListAdapter a, ContactItem aItem) {
		super();
		adapter = a;
		item = aItem;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context,
				ChatActivity.class);
		intent.putExtra("from_id", item.getProfile().getId());
		// For example, profile id 42 gives the emfrom extra "u42".
		intent.putExtra("emfrom", String.format("u%d", item.getProfile().getId()));
		adapter.context.startActivity(intent);
	}
}
