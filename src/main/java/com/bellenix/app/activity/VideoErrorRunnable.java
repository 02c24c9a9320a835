/*
 * Runnable that VideoDownloadCallback.onError posts to the UI thread after deleting the partial
 * file.
 */
package com.bellenix.app.activity;

class VideoErrorRunnable implements java.lang.Runnable {
    final VideoDownloadCallback callback;

    VideoErrorRunnable(final VideoDownloadCallback videoDownloadCallback1) {
        callback = videoDownloadCallback1;
    }

    @Override
    public void run() {
    }
}
