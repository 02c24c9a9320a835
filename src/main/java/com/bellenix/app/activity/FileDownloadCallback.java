/*
 * Receives download events for FileDownloadTask and hands each to the activity's UI thread as a
 * runnable: error, progress, or open on success.
 */
package com.bellenix.app.activity;

import com.easemob.cloud.CloudOperationCallback;

class FileDownloadCallback implements CloudOperationCallback {
    final FileDownloadTask task;

    FileDownloadCallback(final FileDownloadTask fileDownloadTask1) {
        task = fileDownloadTask1;
    }

    @Override
    public void onError(String msg) {
        task.activity.runOnUiThread(new FileErrorRunnable(this, msg));
    }

    @Override
    public void onProgress(int progress) {
        task.activity.runOnUiThread(new FileProgressRunnable(this, progress));
    }

    @Override
    public void onSuccess(String fileLocalPath) {
        // The reported fileLocalPath is ignored; FileOpenRunnable opens the activity's own file
        // field.
        task.activity.runOnUiThread(new FileOpenRunnable(this));
    }
}
