/*
 * Handles the confirm button of a quit-outing dialog: it sends a quit request with the fragment's
 * handler, drops the outing from DataStore, selects and refreshes MainActivity's tab 1, and
 * returns to MainActivity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class ActivityQuitListener implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	ActivityQuitListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (task.huodongInfo != null) {
			MyApplication.getVbtsApiManager().outingQuit(task.handler,
					24728, task.huodongInfo, true, null, false);
			DataStore.removeActivity(task.huodongInfo.getObjId());
		}
		// Skipped when MainActivity is not registered; the intent below still opens it.
		MainActivity ma = (MainActivity) MyApplication.getActivity("MainActivity");
        if (ma != null) {
        	ma.onTabAction(1);
        	ma.refreshActivityTab(1);
        }
        if (task.tabActivity != null) {
            Intent it = new Intent(task.tabActivity, MainActivity.class);
            task.startActivity(it);
            task.tabActivity.finish();
        }
	}}
