/*
 * On tap, shows the adapter's admin dialog for the captured member, checking canManage at tap
 * time. When the flag is false the tap is ignored.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.huodong.Member;

class ContactSelectListener implements View.OnClickListener {
	final MemberListAdapter adapter;
	final Member contact;

	ContactSelectListener(MemberListAdapter a0, Member a1) {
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
