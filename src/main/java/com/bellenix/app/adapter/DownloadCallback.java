/*
 * Callback for a chat attachment download. On failure or success it posts a runnable to the UI
 * thread that hides the row's progress bar, and on success that runnable also redraws the list;
 * progress reports are ignored.
 */
package com.bellenix.app.adapter;

import com.easemob.EMCallBack;

class DownloadCallback implements EMCallBack {

    final ChatAdapter adapter;

    final MessageViewHolder holder;

    DownloadCallback(ChatAdapter outer, MessageViewHolder _holder) {
        adapter = outer;
        holder = _holder;
    }

    @Override
    public void onError(int error, String msg) {
        adapter.activity.runOnUiThread(new HideProgressRunnable(this));
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    @Override
    public void onSuccess() {
        adapter.activity.runOnUiThread(new HideProgressAndRefresh(this));
    }
}
