/*
 * Forwards each message this handler receives to MainActivity.handleMessage, running it on the
 * thread of the looper this handler is bound to.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {
	final MainActivity ui;

	ActivityHandler(MainActivity act) {
		this.ui = act;
	}

	@Override
	public void handleMessage(Message msg) {
		ui.handleMessage(msg);
	}
}
