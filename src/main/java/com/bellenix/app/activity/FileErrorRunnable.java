/*
 * UI-thread handler for a failed file download: removes any partial file, shows a toast with the
 * error, then closes the activity.
 */
package com.bellenix.app.activity;

import android.widget.Toast;

class FileErrorRunnable implements java.lang.Runnable {
    final FileDownloadCallback callback;
    final String message;

    FileErrorRunnable(FileDownloadCallback fileDownloadCallback1, String s) {
        callback = fileDownloadCallback1;
        message = s;
    }

    @Override
    public void run() {
        // The checks skip delete when the file is null or was never written.
        if (callback.task.activity.file != null && callback.task.activity.file.exists())
            callback.task.activity.file.delete();
        Toast.makeText(callback.task.activity, (new StringBuilder("下载文件失败: ")).append(message).toString(), Toast.LENGTH_SHORT).show();
        callback.task.activity.finish();
    }
}
