/*
 * Item click handler for the outing member list: tapping any member other than the current user
 * opens MemberDetailPopupActivity with that member's uid and the outing id, and tapping oneself
 * does nothing.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellenix.app.activity.MemberDetailPopupActivity;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;

class MemberItemClickListener implements AdapterView.OnItemClickListener {

	final FragmentInHuodongMember fragmentInHuodongMember;

	MemberItemClickListener(FragmentInHuodongMember f) {
		this.fragmentInHuodongMember = f;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
		Member member = (Member) adapter.getItemAtPosition(i);
		if (member.getMyId() != DataStore.getCurrentUserId()) {
			Intent it = new Intent(fragmentInHuodongMember.getActivity()
					.getApplicationContext(),
					MemberDetailPopupActivity.class);
			it.putExtra("uid", member.getMyId());
			// The outing id comes from the fragment's huodong profile, so huodong must be loaded
			// before items are clicked.
			it.putExtra("outingId", fragmentInHuodongMember.huodong
					.getProfile().getObjId());
			fragmentInHuodongMember.startActivity(it);
		}
	}

}
