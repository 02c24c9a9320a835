/*
 * Confirm handler for deleting a bill. It shows the activity's progress indicator, then asks the
 * API manager to delete the given bill from the activity's task. The reply is tagged 24601 for the
 * activity's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.Bill;

class BillDeleteListener implements DialogInterface.OnClickListener {

	final TaskDetailBillActivity activity;
	final Bill taskItem;

	BillDeleteListener(TaskDetailBillActivity activity, Bill taskItem) {
		this.activity = activity;
		this.taskItem = taskItem;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.progressHelper.show();
		MyApplication.getVbtsApiManager().delBill(activity.handler, 24601,
				taskItem, activity.task, true, null,
				false);
	}
}
