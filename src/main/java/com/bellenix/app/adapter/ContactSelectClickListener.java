/*
 * On tap, shows the adapter's admin dialog for the captured member. It does so only if canManage
 * is true at that moment; otherwise the tap does nothing.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.huodong.Member;

class ContactSelectClickListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final Member contact;

	ContactSelectClickListener(MemberListAdapter a0, Member a1) {
		super();
		adapter = a0;
		contact = a1;
	}

	@Override
	public void onClick(View arg0) {
		if (adapter.canManage) {
			adapter.showAdminDialog(contact);
		}
	}
}
