/*
 * Loads the detail of a plain task for the notice assigned beforehand. load stores a new
 * CommonTask with the notice's ids in detail and passes it uncast to the API manager's common-task
 * request.
 */
package com.bellenix.app.noneui.notice;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

class CommonTaskLoader extends TaskLoader implements TaskCallback
{
	final BMSShortDataEngine engine;

	CommonTaskLoader(BMSShortDataEngine eng)
	{
		super(eng);
		this.engine = eng;
		// callback refers to this loader itself.
		callback = this;
	}

	public void load(Handler h, int token)
	{
		detail = new CommonTask(notice.getActivityId());
		detail.setTaskId(notice.getTaskId());
		MyApplication.getVbtsApiManager().getCommonTaskDetail(h, token, detail, false, null, false);
	}

}
