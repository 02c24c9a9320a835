/*
 * Send callback for image messages. Progress and success are handed to the UI thread as runnables
 * that update the row, while errors are ignored and leave the row as it was.
 */
package com.bellenix.app.adapter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

class ImageSendCallback implements EMCallBack {
    final ChatAdapter adapter;
    final EMMessage message;
    final MessageViewHolder holder;

    ImageSendCallback(ChatAdapter outer, EMMessage message, MessageViewHolder holder) {
        adapter = outer;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onError(int code, String error) {
        // ignore
    }

    @Override
    public void onProgress(final int percent, String status) {
        // Progress text is updated only for IMAGE messages; other types get no percent display.
        if (message.getType() == EMMessage.Type.IMAGE) {
            adapter.activity.runOnUiThread(new ImageProgressTextRunnable(this, percent));
        }
    }

    @Override
    public void onSuccess() {
        adapter.activity.runOnUiThread(new ImageSendDoneRunnable(this));
    }
}
