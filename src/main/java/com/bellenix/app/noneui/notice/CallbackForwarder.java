/*
 * Wraps an optional EMCallBack and passes progress and success events on to it. Error events end
 * here and reach no one.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.EMCallBack;

class CallbackForwarder implements EMCallBack {
    final HuanXinHelper connection;
    final EMCallBack callback;

    CallbackForwarder(HuanXinHelper connection, EMCallBack callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onError(int i, String s) {
        // errors are not forwarded to the wrapped callback
    }

    @Override
    public void onProgress(int i, String s) {
        // The wrapped callback may be null, so each relay checks it before calling.
        if(callback != null) {
            callback.onProgress(i, s);
        }
    }

    @Override
    public void onSuccess() {
        if(callback != null) {
            callback.onSuccess();
        }
    }
}
