/*
 * Runnable that shows a short toast with the held message's task subject and fixed text, using the
 * engine's application context.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class SdDeleteToastTask implements Runnable {
	final BMSShortDataEngine engine;
	final TaskResponseMessage msg;

	SdDeleteToastTask(BMSShortDataEngine engine, TaskResponseMessage msg) {
		this.engine = engine;
		this.msg = msg;
	}

	@Override
	public void run() {
		String text = msg.getTaskSubject() + " 删除上报成功";
		Toast.makeText(engine.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
