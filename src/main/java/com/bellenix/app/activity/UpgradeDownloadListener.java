/*
 * Download button handler that starts the download and makes the progress count text visible.
 */
package com.bellenix.app.activity;

import android.view.View;

class UpgradeDownloadListener implements View.OnClickListener {
	final UpgradeActivity activity;
	
	UpgradeDownloadListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.startDownload();
		activity.downloadCountView.setVisibility(View.VISIBLE);
	}
}
