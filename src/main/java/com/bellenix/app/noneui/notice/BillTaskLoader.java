/*
 * Loads the detail of a bill task for the notice assigned beforehand. load stores a new BillTask
 * with the notice's activity and task ids in detail and asks the shared API manager to fill it,
 * replying to handler h with the token.
 */
package com.bellenix.app.noneui.notice;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.BillTask;

class BillTaskLoader extends TaskLoader implements TaskCallback
{
	final BMSShortDataEngine engine;

	BillTaskLoader(BMSShortDataEngine eng)
	{
		super(eng);
		this.engine = eng;
		// Pointing the inherited callback at itself lets code that holds a plain TaskLoader start
		// this bill-specific load.
		callback = this;
	}

	public void load(Handler h, int token)
	{
		detail = new BillTask(notice.getActivityId());
		detail.setTaskId(notice.getTaskId());
		MyApplication.getVbtsApiManager().getBillTaskDetail(h, token, (BillTask) detail, false, null, false);
	}
}
