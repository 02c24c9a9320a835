/*
 * Promotes a member when the dialog button is pressed. It gets the current Outting profile from
 * the activity and clears both pending admin id lists. It then sets the member's access to 2 and
 * sends a setRole request, with a notice built from the current user's display name.
 */
package com.bellenix.app.adapter;

import android.content.DialogInterface;
import android.os.Handler;

import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.noneui.huodong.Outting;

// 将成员指定为管理员
class RoleAdminClickListener implements DialogInterface.OnClickListener {
	final MemberListAdapter adapter;
	final InHuodongTabActivity activity;
	final Member contact;

	RoleAdminClickListener(MemberListAdapter a0, InHuodongTabActivity a1,
			Member a2) {
		super();
		adapter = a0;
		activity = a1;
		contact = a2;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Outting hd = activity.huodongController.getProfile();
		hd.people.clearAddAdminIds();
		hd.people.clearRemoveAdminIds();

		hd.people.setAccess2(contact.getMyId(), 2);
		String content = DataStore.getCurrentUser().resolveDisplayName()
				+ "指定你为管理员";
		// The request goes out only when a handler is registered under "InHuodongTabActivity";
		// otherwise the local access change is never sent.
		Handler h = MyApplication.getHandler2("InHuodongTabActivity");
		if (h != null)
			MyApplication.getVbtsApiManager().setRole(h, 24647, hd, true, content, false);
	}
}
