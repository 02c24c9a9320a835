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
		// Only the owner asks the server to delete the outing, and other users just drop the local
		// copy. Either way the outing leaves the cache.
		if (task.outting != null) {
            if (task.outting.isOwner()) {
            	DataStore.removeActivity(task.outting.getObjId());
                MyApplication.getVbtsApiManager().outingDel(null, 0, task.outting, true, "活动删除", false);
            }
            DataStore.removeActivity(task.outting.getObjId());
        }
		// MainActivity is put on tab 1 and refreshed, then restarted, and this screen is finished.
		MainActivity ma = (MainActivity) MyApplication.getActivity("MainActivity");
        if (ma != null) {
        	ma.setCurrentTab(1);
        	ma.refreshActivityTab(1);
        }
        if (task.activity != null) {
            Intent it = new Intent(task.activity, MainActivity.class);
            task.startActivity(it);
            task.activity.finish();
        }
	}}
