/*
 * A plain click handler, not a long-click one: on tap it calls MemberListAdapter.openChat with the
 * adapter and the captured member.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.huodong.Member;

class ContactLongClickListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final Member contact;

	ContactLongClickListener(MemberListAdapter a0, Member a1) {
		super();
		adapter = a0;
		contact = a1;
	}

	@Override
	public void onClick(View arg0) {
		MemberListAdapter.openChat(adapter, contact);
	}
}
