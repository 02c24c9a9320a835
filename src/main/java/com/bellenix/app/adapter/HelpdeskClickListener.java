/*
 * Opens ChatActivity for the helpdesk row. Instead of a real profile id it passes the fixed
 * from_id -2 and the emfrom string "helpdesk".
 */
package com.bellenix.app.adapter;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.activity.ChatActivity;

class HelpdeskClickListener implements View.OnClickListener {
	final PengyouListAdapter adapter;

	HelpdeskClickListener(PengyouListAdapter a) {
		super();
		adapter = a;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context,
				ChatActivity.class);
		intent.putExtra("from_id", -2);
		intent.putExtra("emfrom", "helpdesk");
		adapter.context.startActivity(intent);
	}
}
