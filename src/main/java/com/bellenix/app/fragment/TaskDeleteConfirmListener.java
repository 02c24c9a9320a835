/*
 * Confirms deleting a task. A task whose refreshStatus() is 2 is removed as a draft from its
 * outing in DataStore, and the list is refreshed at once. Any other task is deleted through the
 * API manager while a loading dialog shows.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.LoadingDialog;

class TaskDeleteConfirmListener implements DialogInterface.OnClickListener {

	final FragmentInHuodongTask task;
	final CommonTask item;

	TaskDeleteConfirmListener(FragmentInHuodongTask f,
			CommonTask item) {
		this.task = f;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (item.refreshStatus() == 2) {
			// Expects the outing to be in DataStore.activities under the task's outingId.
			Outting o = (Outting) DataStore.activities
					.get(item.outingId);
			o.removeDraftTask(item.getTaskId());
			task.refreshUi();
		} else {
			task.loadingDialog = new LoadingDialog(
					task.tabActivity);
			task.loadingDialog.show();
			MyApplication.getVbtsApiManager().deleteTask(
					task.handler,
					24587, item,
					true, "该任务已经删除了", false);
		}
	}

}
