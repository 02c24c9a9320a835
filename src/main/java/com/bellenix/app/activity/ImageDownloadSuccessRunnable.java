/*
 * Shows a freshly downloaded image: decodes it scaled to the screen, displays and caches it, and
 * closes the progress dialog.
 */
package com.bellenix.app.activity;

import android.util.DisplayMetrics;

import com.easemob.util.ImageUtils;
import com.bellenix.app.util.BitmapCache;

class ImageDownloadSuccessRunnable implements java.lang.Runnable {
    final ImageDownloadCallback callback;

    ImageDownloadSuccessRunnable(final ImageDownloadCallback imageDownloadCallback1) {
        callback = imageDownloadCallback1;
    }

    @Override
    public void run() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        callback.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The screen's width and height in pixels are passed as the target size for decoding.
        callback.activity.bitmap = ImageUtils.decodeScaleImage(callback.activity.localFilePath, screenWidth, screenHeight);
        // A null decode shows the default image and leaves isDownloaded unchanged; only a
        // successful decode is cached, keyed by localFilePath, and marks the image downloaded.
        if (callback.activity.bitmap == null) {
            callback.activity.imageView.setImageResource(callback.activity.defaultImageRes);
        } else {
            callback.activity.imageView.setImageBitmap(callback.activity.bitmap);
            BitmapCache.getInstance().put(callback.activity.localFilePath, callback.activity.bitmap);
            callback.activity.isDownloaded = true;
        }
        // The dialog may be absent, so it is dismissed only when set.
        if (callback.activity.progressDialog != null)
            callback.activity.progressDialog.dismiss();
    }
}
