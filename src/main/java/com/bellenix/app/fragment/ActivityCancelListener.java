/*
 * Handles the confirm button of a cancel-outing dialog for a FragmentInHuodongTask: it deletes the
 * loaded outing through the API manager and from DataStore, then brings the user back to
 * MainActivity's first tab.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class ActivityCancelListener implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	ActivityCancelListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no outing loaded, both deletes are skipped, but the navigation below still runs.
		if (task.huodongInfo != null) {
			MyApplication.getVbtsApiManager().outingDel(null, 0, task.huodongInfo, true,
					"活动取消", false);
			DataStore.removeActivity(task.huodongInfo.getObjId());
        }
		// getActivity can return null when MainActivity is not registered, so tab 0 is shown and
		// refreshed only if it exists.
		MainActivity ma = (MainActivity) MyApplication.getActivity("MainActivity");
        if (ma != null) {
        	ma.onTabAction(0);
            ma.refreshActivityTab(0);
        }
        if (task.tabActivity != null) {
            Intent it = new Intent(task.tabActivity, MainActivity.class);
            task.startActivity(it);
            task.tabActivity.finish();
        }
		
	}}
