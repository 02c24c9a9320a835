/*
 * After a video download, hides the loading layout, resets the progress bar, opens the local file
 * with a VIEW intent, then closes this screen.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class VideoPlayRunnable implements java.lang.Runnable {
    final VideoDownloadCallback callback;

    VideoPlayRunnable(final VideoDownloadCallback videoDownloadCallback1) {
        callback = videoDownloadCallback1;
    }

    @Override
    public void run() {
        callback.activity.loadingLayout.setVisibility(View.GONE);
        callback.activity.progressBar.setProgress(0);
        Intent intent = new Intent("android.intent.action.VIEW");
        // Typing the data as video/mp4 lets the system pick a video player for the file.
        intent.setDataAndType(Uri.fromFile(new File(callback.activity.localFilePath)), "video/mp4");
        callback.activity.startActivity(intent);
        callback.activity.finish();
    }
}
