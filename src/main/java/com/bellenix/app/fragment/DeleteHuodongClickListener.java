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

		if (fragment.huodongHolder.getHuodong()!= null) {

			// Only deletable outings get a server delete, sent with no handler and code 0.
			if (fragment.huodongHolder.getHuodong().isDeletable()) {

				DataStore.removeActivity(fragment.huodongHolder.getHuodong().getId());

				MyApplication.getVbtsApiManager().outingDel(null, 0, fragment.huodongHolder.getHuodong(), true, "活动删除", false);
			}

			// The cache entry is removed whether or not the outing is deletable.
			DataStore.removeActivity(fragment.huodongHolder.getHuodong().getId());
		}

        MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
        if (activity != null) {
        	activity.onTabAction(1);
            activity.refreshActivityTab(1);
        }

		if (fragment.hostActivity != null) {

			Intent intent = new Intent(fragment.hostActivity, MainActivity.class);
			fragment.startActivity(intent);

			fragment.hostActivity.finish();
		}
	}

}
