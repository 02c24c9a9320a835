/*
 * Handles the confirm button of a delete-outing dialog: the owner's outing is deleted through the
 * API manager, and any user's outing is dropped from DataStore. MainActivity's tab 1 is then
 * selected and refreshed, and the user is sent back to MainActivity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

class ActivityDeleteListener implements DialogInterface.OnClickListener{

	final FragmentInHuodongTask task;
	
	ActivityDeleteListener(FragmentInHuodongTask f) {
		this.task = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (task.huodongInfo != null) {
            // Only the owner sends the server delete; for other users the outing is just removed
            // from the local store below.
            if (task.huodongInfo.isOwner()) {
            	DataStore.removeActivity(task.huodongInfo.getObjId());
                MyApplication.getVbtsApiManager().outingDel(null, 0, task.huodongInfo, true, "活动删除", false);
            }
            DataStore.removeActivity(task.huodongInfo.getObjId());
        }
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
