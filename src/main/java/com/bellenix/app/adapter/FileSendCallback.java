/*
 * Redraws one file message's row through updateMessageView whether sending fails or succeeds, and
 * ignores progress. The call is made directly from the callback rather than being posted to the UI
 * thread here.
 */
package com.bellenix.app.adapter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

class FileSendCallback implements EMCallBack {
    final ChatAdapter adapter;
    final EMMessage message;
    final MessageViewHolder holder;

    FileSendCallback(ChatAdapter outer, EMMessage message, MessageViewHolder holder) {
        adapter = outer;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onError(int error, String msg) {
        adapter.updateMessageView(message, holder);
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onSuccess() {
        adapter.updateMessageView(message, holder);
    }
}
