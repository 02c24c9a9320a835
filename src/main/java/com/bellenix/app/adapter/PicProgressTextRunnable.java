/*
 * Posted to the UI thread by PicSendCallback on each progress report, and writes the percent with
 * a "%" sign, so 75 shows as "75%".
 */
package com.bellenix.app.adapter;

class PicProgressTextRunnable implements Runnable {
    final int percent;
    final PicSendCallback callback;

    PicProgressTextRunnable(PicSendCallback callback, int percent) {
        this.callback = callback;
        this.percent = percent;
    }

    @Override
    public void run() {
        callback.holder.progressText.setText((new StringBuilder()).append(percent).append("%")
                .toString());
    }

}
