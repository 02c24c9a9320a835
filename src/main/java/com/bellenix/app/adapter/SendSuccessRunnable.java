/*
 * UI-thread step after a picture send succeeds. It hides the progress bar and percent text, and
 * unlike the failure path it shows no toast and leaves the fail icon alone.
 */
package com.bellenix.app.adapter;

import android.view.View;

class SendSuccessRunnable implements Runnable {

    final PicSendCallback callback;

    SendSuccessRunnable(PicSendCallback picSendCallback) {
        super();
        callback = picSendCallback;
    }

    @Override
    public void run() {
        callback.holder.progressBar.setVisibility(View.GONE);
        callback.holder.progressText.setVisibility(View.GONE);
    }

}
