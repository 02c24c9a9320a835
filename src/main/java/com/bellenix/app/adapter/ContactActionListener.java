/*
 * On each tap of the bound view, passes the captured member to the adapter's callMember.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.huodong.Member;

class ContactActionListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final Member contact;

	ContactActionListener(MemberListAdapter a0, Member a1) {
		super();
		adapter = a0;
		contact = a1;
	}

	@Override
	public void onClick(View arg0) {
		adapter.callMember(contact);
	}
}
