/*
 * Copies one video download progress value into the activity's progress bar on the UI thread.
 */
package com.bellenix.app.activity;

class VideoProgressRunnable implements java.lang.Runnable {
    final VideoDownloadCallback callback;
    final int progress;

    VideoProgressRunnable(final VideoDownloadCallback videoDownloadCallback1, int i) {
        callback = videoDownloadCallback1;
        progress = i;
    }

    @Override
    public void run() {
        callback.activity.progressBar.setProgress(progress);
    }
}
