/*
 * Runs on the UI thread after a failed download and only hides the progress bar; the list is not
 * redrawn.
 */
package com.bellenix.app.adapter;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final DownloadCallback callback;

    HideProgressRunnable(DownloadCallback downloadCallback) {
        super();
        callback = downloadCallback;
    }

    @Override
    public void run() {
        callback.holder.progressBar.setVisibility(View.INVISIBLE);
    }

}
