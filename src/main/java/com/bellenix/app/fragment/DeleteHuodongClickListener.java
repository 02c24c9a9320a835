package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

/**
 * Dialog handler that deletes the current outing, then shows MainActivity's tab 1 and closes the
 * host screen.
 */
class DeleteHuodongClickListener implements DialogInterface.OnClickListener {

	final IMChatAllHistoryFragment fragment;

	DeleteHuodongClickListener(IMChatAllHistoryFragment in_fragment) {
		fragment = in_fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (fragment.huodong.getProfile()!= null) {

			// Only the owner's outings get a server delete, sent with no handler and code 0.
			if (fragment.huodong.getProfile().isOwner()) {

				DataStore.removeActivity(fragment.huodong.getProfile().getId());

				MyApplication.getVbtsApiManager().outingDel(null, 0, fragment.huodong.getProfile(), true, "活动删除", false);
			}

			// The cache entry is removed whether or not the user owns the outing.
			DataStore.removeActivity(fragment.huodong.getProfile().getId());
		}

        MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
        if (activity != null) {
        	activity.onTabAction(1);
            activity.refreshActivityTab(1);
        }

		if (fragment.activity != null) {

			Intent intent = new Intent(fragment.activity, MainActivity.class);
			fragment.startActivity(intent);

			fragment.activity.finish();
		}
	}

}
