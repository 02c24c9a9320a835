/*
 * Loads the detail of a vote task for the notice assigned beforehand. load stores a new VoteTask
 * with the notice's ids in detail and has the shared API manager fetch it for handler h and token.
 */
package com.bellenix.app.noneui.notice;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.VoteTask;

class VoteTaskLoader extends TaskLoader implements TaskCallback
{
	final BMSShortDataEngine engine;

	VoteTaskLoader(BMSShortDataEngine eng)
	{
		super(eng);
		this.engine = eng;
		// callback refers to this loader, so holders of a TaskLoader can start this vote load.
		callback = this;
	}

	public void load(Handler h, int token)
	{
		detail = new VoteTask(notice.getActivityId());
		detail.setTaskId(notice.getTaskId());
		MyApplication.getVbtsApiManager().getVoteDetail(h, token, (VoteTask) detail, false, null, false);
	}
}
