/*
 * Runnable that shows a short toast, in the engine's context, saying the activity sign-up failed.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class JoinFailureNotifier implements Runnable
{
	final BMSShortDataEngine engine;
	JoinFailureNotifier(BMSShortDataEngine eng)
	{
		this.engine = eng;
	}

	public void run()
	{
		Toast.makeText(engine.getApplicationContext(), "活动报名失败！", Toast.LENGTH_SHORT).show();
	}
}
