/*
 * Runnable that shows a short toast naming the user, task type and subject from the held response;
 * Android requires a Looper thread for toasts.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class SdAcceptToastTask implements Runnable {
	final BMSShortDataEngine engine;
	final TaskResponseMessage msg;

	SdAcceptToastTask(BMSShortDataEngine engine, TaskResponseMessage msg) {
		this.engine = engine;
		this.msg = msg;
	}

	@Override
	public void run() {
		String text = msg.getUserName() + " 接受任务 " + msg.getTaskType() + ":" + msg.getTaskSubject();
		Toast.makeText(engine.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
