/*
 * On each tap, passes the adapter and the LinearLayout captured at construction to
 * MemberListAdapter.expandRow.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.LinearLayout;

class ContactExpandClickListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final LinearLayout layout;

	ContactExpandClickListener(MemberListAdapter a0, LinearLayout a1) {
		super();
		adapter = a0;
		layout = a1;
	}

	@Override
	public void onClick(View arg0) {
		MemberListAdapter.expandRow(adapter, layout);
	}
}
