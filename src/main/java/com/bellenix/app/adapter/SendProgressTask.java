/*
 * Timer task that polls a sending message's progress. Each run hops to the UI thread through
 * ProgressUpdater, which also receives the timer so it can cancel it once the message succeeds or
 * fails.
 */
package com.bellenix.app.adapter;

import com.easemob.chat.EMMessage;

import java.util.Timer;
import java.util.TimerTask;

class SendProgressTask extends TimerTask {
    final ChatAdapter adapter;
    final MessageViewHolder holder;
    final EMMessage message;
    final Timer timer;

    SendProgressTask(ChatAdapter outer, MessageViewHolder holder, EMMessage message, Timer timer) {
        adapter = outer;
        this.holder = holder;
        this.message = message;
        this.timer = timer;
    }

    @Override
    public void run() {
        // A TimerTask runs on the timer's background thread, so view work is posted to the UI
        // thread.
        adapter.activity.runOnUiThread(new ProgressUpdater(this));
    }
}
