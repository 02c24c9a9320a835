/*
 * Loads the detail of a check-in task for the notice assigned beforehand. load stores a new
 * CheckInTask with the notice's ids in detail and has the shared API manager fetch it for handler
 * h and token.
 */
package com.bellenix.app.noneui.notice;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInTask;

class CheckinTaskLoader extends TaskLoader implements TaskCallback
{
	final BMSShortDataEngine engine;

	CheckinTaskLoader(BMSShortDataEngine eng)
	{
		super(eng);
		this.engine = eng;
		// callback refers to this loader, so holders of a TaskLoader can trigger this load.
		callback = this;
	}

	public void load(Handler h, int token)
	{
		detail = new CheckInTask(notice.getActivityId());
		detail.setTaskId(notice.getTaskId());
		MyApplication.getVbtsApiManager().getCheckinDetail(h, token,
				(CheckInTask) detail, false, null, false);
	}

}
