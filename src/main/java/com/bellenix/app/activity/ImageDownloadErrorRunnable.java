/*
 * After a failed image download, closes the progress dialog and shows the activity's default image
 * resource in place of the picture.
 */
package com.bellenix.app.activity;

class ImageDownloadErrorRunnable implements java.lang.Runnable {
    final ImageDownloadCallback callback;

    ImageDownloadErrorRunnable(final ImageDownloadCallback imageDownloadCallback1) {
        callback = imageDownloadCallback1;
    }

    @Override
    public void run() {
        callback.activity.progressDialog.dismiss();
        callback.activity.imageView.setImageResource(callback.activity.defaultImageRes);
    }
}
