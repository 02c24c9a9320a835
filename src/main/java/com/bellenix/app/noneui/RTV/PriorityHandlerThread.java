/*
 * Runs a looper thread at audio priority. Its SpeakerHandler reports to the parent handler and is
 * published through the volatile workerHandler once created.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

class PriorityHandlerThread extends Thread {

	volatile Handler workerHandler;
	Handler parentHandler;

	PriorityHandlerThread(Handler hdl) {
		parentHandler = hdl;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		Looper.prepare();

		workerHandler = new SpeakerHandler(parentHandler);

		Looper.loop();
	}

}
