/*
 * Writes the latest image download percentage into the progress dialog's message; for example,
 * progress 42 shows the download prefix followed by 42%.
 */
package com.bellenix.app.activity;

class ImageProgressRunnable implements java.lang.Runnable {
    final ImageDownloadCallback callback;
    final int progress;

    ImageProgressRunnable(final ImageDownloadCallback imageDownloadCallback1, int i) {
        callback = imageDownloadCallback1;
        progress = i;
    }

    @Override
    public void run() {
        callback.activity.progressDialog.setMessage((new StringBuilder("下载图片: ")).append(progress).append("%").toString());
    }
}
