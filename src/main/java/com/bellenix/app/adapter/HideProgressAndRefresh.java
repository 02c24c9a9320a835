/*
 * Runs on the UI thread after a successful download. It hides the row's progress bar, then
 * notifies the chat adapter so all rows redraw.
 */
package com.bellenix.app.adapter;

import android.view.View;

class HideProgressAndRefresh implements Runnable {

    final DownloadCallback callback;

    HideProgressAndRefresh(DownloadCallback downloadCallback) {
        super();
        callback = downloadCallback;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        callback.holder.progressBar.setVisibility(View.INVISIBLE);
        callback.adapter.notifyDataSetChanged();
    }

}
