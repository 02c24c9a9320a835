/*
 * Handles download events for IMShowBigImage's full-size image: each event is logged and passed to
 * the UI thread as a runnable that updates the progress dialog or image view.
 */
package com.bellenix.app.activity;

import com.easemob.cloud.CloudOperationCallback;
import com.bellenix.app.util.Logger;

import java.io.File;

class ImageDownloadCallback implements CloudOperationCallback {
    final IMShowBigImage activity;

    ImageDownloadCallback(final IMShowBigImage iMShowBigImage1) {
        activity = iMShowBigImage1;
    }

    @Override
    public void onError(String msg) {
        Logger.log(Logger.levelWarn, "###", (new StringBuilder("offline file transfer error:")).append(msg).toString());
        // The file at localFilePath is removed on failure so no partial image is left there.
        File file = new File(activity.localFilePath);
        if (file.exists())
            file.delete();
        activity.runOnUiThread(new ImageDownloadErrorRunnable(this));
    }

    @Override
    public void onProgress(final int progress) {
        Logger.log(Logger.levelDebug, "ease", (new StringBuilder("Progress: ")).append(progress).toString());
        activity.runOnUiThread(new ImageProgressRunnable(this, progress));
    }

    @Override
    public void onSuccess(String s) {
        // The success argument is ignored; the runnable decodes from localFilePath instead.
        activity.runOnUiThread(new ImageDownloadSuccessRunnable(this));
    }
}
