/*
 * UI-thread runnable that carries one progress snapshot, writing the given text to the count view
 * and the given value to the progress bar.
 */
package com.bellenix.app.activity;

class UpgradeProgressUpdater implements Runnable {
	final UpgradeActivity activity;
	final String text;
	final int progress;
	
	UpgradeProgressUpdater(UpgradeActivity activity, String text, int progress) {
		this.activity = activity;
		this.text = text;
		this.progress = progress;
	}
	
	public void run() {
		activity.downloadCountView.setText(text);
		activity.progressBar.setProgress(progress);
	}
}
