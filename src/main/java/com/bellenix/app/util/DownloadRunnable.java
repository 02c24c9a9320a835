/*
 * Background job that downloads the service's update into apkFile and reports through the shared
 * message. It sets what=1 when a positive byte count comes back and what=0 after any exception.
 */
package com.bellenix.app.util;

import android.os.Handler;
import android.os.Message;

class DownloadRunnable implements Runnable {
	final UpgradeService service;
	final Message message;
	final Handler handler;

	DownloadRunnable(UpgradeService service, Message message,
			Handler handler) {
		this.service = service;
		this.message = message;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			long file = service.downloadFile(service.downloadUrl, service.apkFile.toString());
			if (file > 0) {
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
