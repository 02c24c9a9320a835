/*
 * Send callback for picture messages that forwards each event to the UI thread. An error posts
 * SendFailRunnable, progress posts PicProgressTextRunnable and success posts SendSuccessRunnable,
 * and each of these runnables reads the same holder.
 */
package com.bellenix.app.adapter;

import android.util.Log;

import com.easemob.EMCallBack;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.Logger;

class PicSendCallback implements EMCallBack {

    final ChatAdapter adapter;
    final MessageViewHolder holder;

    PicSendCallback(ChatAdapter outer, MessageViewHolder holder) {
        adapter = outer;
        this.holder = holder;
    }

    @Override
    public void onError(int error, String arg1) {
        adapter.activity.runOnUiThread(new SendFailRunnable(this));
    }

    @Override
    public void onProgress(int progress, String status) {
        // Logs only when the app's debug flag is set; the UI update below runs either way.
        if (MyApplication.debugLogging)
            Logger.log(Logger.levelDebug, "sendPic", String
                    .format("pic has been sent out by %d percent", Integer.valueOf(progress)));

        adapter.activity.runOnUiThread(new PicProgressTextRunnable(this, progress));
    }

    @Override
    public void onSuccess() {
        // Unlike the progress log above, this line is not gated by debugLogging.
        Log.d("msg", "send image message successfully");
        adapter.activity.runOnUiThread(new SendSuccessRunnable(this));
    }
}
