/*
 * On confirm, asks the system to open the handler's service apkFile as an Android package,
 * starting the installer in a new task.
 */
package com.bellenix.app.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Confirm of the install prompt: opens the downloaded package with the installer.
 */
class InstallClickListener implements DialogInterface.OnClickListener {

	final UpgradeHandler handler;

	InstallClickListener(UpgradeHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// apkFile is read at click time, so it must name the downloaded file before the prompt is
		// confirmed.
		installIntent.setDataAndType(Uri.fromFile(handler.service.apkFile),
				"application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		handler.service.startActivity(installIntent);
	}
}
