/*
 * Runnable that shows a short toast, in the engine's context, saying the activity sign-up
 * succeeded.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class JoinSuccessNotifier implements Runnable
{
	final BMSShortDataEngine engine;

	JoinSuccessNotifier(BMSShortDataEngine eng)
	{
		this.engine = eng;
	}

	public void run()
	{
		Toast.makeText(engine.getApplicationContext(), "活动报名成功", Toast.LENGTH_SHORT).show();
	}

}
