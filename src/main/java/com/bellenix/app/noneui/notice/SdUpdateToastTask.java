/*
 * Runnable that shows a short toast of the task subject followed by fixed text, through the
 * engine's application context.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class SdUpdateToastTask implements Runnable {
	final BMSShortDataEngine engine;
	final TaskResponseMessage msg;

	SdUpdateToastTask(BMSShortDataEngine engine, TaskResponseMessage msg) {
		this.engine = engine;
		this.msg = msg;
	}

	@Override
	public void run() {
		String text = msg.getTaskSubject() + " 更新成功";
		Toast.makeText(engine.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
