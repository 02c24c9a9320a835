/*
 * Confirms deletion of the outing shown in FragmentInHuodongDetail. It sends the delete through
 * the API manager, drops the outing from DataStore, switches MainActivity to tab 0 and refreshes
 * that tab, then returns to MainActivity and finishes the host.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FragmentInHuodongDetail owner;

	DeleteConfirmListener(FragmentInHuodongDetail detail) {
		owner = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a profile the server call and cache removal are skipped, but the navigation
		// below still runs.
		if (owner.huodong.getProfile() != null) {
			MyApplication.getVbtsApiManager().outingDel(
					null,
					0,
					owner.huodong.getProfile(), true, "活动取消", false);
			DataStore.removeActivity(

			owner.huodong.getProfile().getId());
		}

		MainActivity main = (MainActivity) MyApplication
				.getActivity("MainActivity");
		if (main != null) {
			main.onTabAction(0);
			main.refreshActivityTab(0);
		}

		if (owner.activity != null) {
			Intent intent = new Intent(owner.activity, MainActivity.class);
			owner.startActivity(intent);
			owner.activity.finish();
		}
	}
}
