/*
 * Runnable that starts a chat file attachment download: it builds an HttpFileManager for the
 * configured storage URL and fetches the message body's remote URL into its local URL.
 */
package com.bellenix.app.activity;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.FileMessageBody;
import com.easemob.cloud.HttpFileManager;

import java.util.Map;

class FileDownloadTask implements java.lang.Runnable {
    final IMShowNormalFileActivity activity;
    final FileMessageBody body;
    final Map params;

    FileDownloadTask(final IMShowNormalFileActivity iMShowNormalFileActivity1, FileMessageBody normalFileMessageBody, Map map) {
        activity = iMShowNormalFileActivity1;
        body = normalFileMessageBody;
        params = map;
    }

    @Override
    public void run() {
        HttpFileManager mgr = new HttpFileManager(activity, EMChatConfig.getInstance().getStorageUrl());
        // The callback is bound to this task so its UI runnables can reach the activity through
        // task.activity.
        mgr.downloadFile(body.getRemoteUrl(), body.getLocalUrl(), EMChatConfig.getInstance().APPKEY, params, new FileDownloadCallback(this));
    }
}
