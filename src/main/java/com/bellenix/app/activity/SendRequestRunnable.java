/*
 * Sends a real-time request to the activity's target through the short-data engine and switches
 * the status area to its requesting look.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;

public class SendRequestRunnable implements Runnable
{
	final RtvActivity activity;

	public SendRequestRunnable(RtvActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// The engine must be registered under this name when this runs.
		BMSShortDataEngine shortDataEngine = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
		shortDataEngine.requestRtv(activity.targetId);

		activity.requestIndicator.setVisibility(View.VISIBLE);
		activity.statusIcon.setImageResource(R.drawable.radio_orange);
		activity.statusText.setText("请求中...");
		// Sets the request state to 5. This method touches views, so it must run on the UI thread.
		activity.rtvState = 5;
	}
}
