/*
 * Copies one progress value into the activity's progress bar on the UI thread, where Android
 * requires view updates to happen.
 */
package com.bellenix.app.activity;

class FileProgressRunnable implements java.lang.Runnable {
    final FileDownloadCallback callback;
    final int progress;

    FileProgressRunnable(FileDownloadCallback fileDownloadCallback1, int i) {
        callback = fileDownloadCallback1;
        progress = i;
    }

    @Override
    public void run() {
        callback.task.activity.progressBar.setProgress(progress);
    }
}
