/*
 * On tap, calls the static MemberListAdapter.openChat with the adapter and the member captured at
 * construction.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.huodong.Member;

class ContactClickListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final Member contact;

	ContactClickListener(MemberListAdapter a0, Member a1) {
		super();
		adapter = a0;
		contact = a1;
	}

	@Override
	public void onClick(View arg0) {
		MemberListAdapter.openChat(adapter, contact);
	}
}
