/*
 * Posted to the UI thread by ImageSendCallback to show the upload percentage in the row's progress
 * text; for example, 42 becomes "42%".
 */
package com.bellenix.app.adapter;

class ImageProgressTextRunnable implements Runnable {
    final int percent;
    final ImageSendCallback callback;

    ImageProgressTextRunnable(ImageSendCallback callback, int percent) {
        this.callback = callback;
        this.percent = percent;
    }

    @Override
    public void run() {
        callback.holder.progressText.setText((new StringBuilder()).append(percent)
                .append("%").toString());
    }
}
