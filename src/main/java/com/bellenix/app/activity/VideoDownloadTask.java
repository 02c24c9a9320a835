/*
 * Runnable that downloads one video from url into IMShowVideoActivity's localFilePath, passing the
 * app key, the request params and the given callback to HttpFileManager.
 */
package com.bellenix.app.activity;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;

import java.util.Map;

class VideoDownloadTask implements java.lang.Runnable {
    final IMShowVideoActivity activity;
    final HttpFileManager manager;
    final String url;
    final Map params;
    final CloudOperationCallback callback;

    VideoDownloadTask(final IMShowVideoActivity iMShowVideoActivity1, final HttpFileManager httpFileManager1, String s, Map map, final CloudOperationCallback cloudOperationCallback1) {
        activity = iMShowVideoActivity1;
        manager = httpFileManager1;
        url = s;
        params = map;
        callback = cloudOperationCallback1;
    }

    @Override
    public void run() {
        // The target path is read from the activity when run() executes, not when the task is
        // built, so the activity must set localFilePath first.
        manager.downloadFile(url, activity.localFilePath, EMChatConfig.getInstance().APPKEY, params, callback);
    }
}
