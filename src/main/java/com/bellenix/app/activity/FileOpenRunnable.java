/*
 * After a successful download, hands the activity's file to FileUtils.openFile and then finishes
 * the activity so the download screen closes.
 */
package com.bellenix.app.activity;

import com.easemob.util.FileUtils;

class FileOpenRunnable implements java.lang.Runnable {
    final FileDownloadCallback callback;

    FileOpenRunnable(final FileDownloadCallback fileDownloadCallback1) {
        callback = fileDownloadCallback1;
    }

    @Override
    public void run() {
        FileUtils.openFile(callback.task.activity.file, callback.task.activity);
        callback.task.activity.finish();
    }
}
