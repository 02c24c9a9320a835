/*
 * Background job that downloads the update into the activity's download file. It reports through
 * the handler: what 1 when downloadToFile returns a positive count, and what 0 on any exception.
 */
package com.bellenix.app.activity;

import android.os.Handler;
import android.os.Message;

class UpgradeDownloadCheckTask implements Runnable {

	final UpgradeActivity activity;
	final Message message;
	final Handler handler;

	UpgradeDownloadCheckTask(UpgradeActivity activity, Message message, Handler handler) {
		this.activity = activity;
		this.message = message;
		this.handler = handler;
	}
	
	public void run() {
		try {
			// A result of zero or less sends no message at all.
			if (activity.downloadToFile(activity.downloadUrl,
					activity.downloadFile.toString()) > 0) {
				message.what = 1;
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			message.what = 0;
			handler.sendMessage(message);
		}
	}
}
