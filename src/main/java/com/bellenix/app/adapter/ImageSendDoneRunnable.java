package com.bellenix.app.adapter;

import android.view.View;

import com.easemob.chat.EMMessage;

/**
 * Runs on the UI thread once an image send succeeds. For image messages it hides the progress bar
 * and the percent text; for any type it then redraws the whole list.
 */
class ImageSendDoneRunnable implements Runnable {
    final ImageSendCallback callback;

    ImageSendDoneRunnable(ImageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.message.getType() == EMMessage.Type.IMAGE) {
            callback.holder.progressBar.setVisibility(View.GONE);
            callback.holder.progressText.setVisibility(View.GONE);
        }
        callback.adapter.notifyDataSetChanged();
    }
}
