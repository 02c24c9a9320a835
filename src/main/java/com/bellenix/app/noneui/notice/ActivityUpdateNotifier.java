/*
 * Runnable that shows a short toast, in the engine's application context, saying the activity
 * update succeeded.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

/*
 * notify user that the activity was updated
 */
class ActivityUpdateNotifier implements Runnable
{
	final BMSShortDataEngine engine;
	ActivityUpdateNotifier(BMSShortDataEngine eng)
	{
		this.engine = eng;
	}

	public void run()
	{
		Toast.makeText(engine.getApplicationContext(), "更新活动成功:", Toast.LENGTH_SHORT).show();
	}
}
