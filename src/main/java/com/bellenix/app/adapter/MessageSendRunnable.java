/*
 * UI-thread step after a message send finishes. For video it hides the progress text, on FAIL it
 * shows a short toast built from two string resources, and in every case it redraws the list;
 * SUCCESS needs nothing beyond the redraw.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.bellenix.app.R;

class MessageSendRunnable implements Runnable {
    final ChatAdapter adapter;
    final EMMessage message;
    final MessageViewHolder holder;

    MessageSendRunnable(ChatAdapter outer, EMMessage message, MessageViewHolder holder) {
        adapter = outer;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (message.getType() == EMMessage.Type.VIDEO) {
            holder.progressText.setVisibility(View.GONE);
        }
        if (message.status == EMMessage.Status.SUCCESS) {

        } else if (message.status == EMMessage.Status.FAIL) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(adapter.activity,
                    adapter.activity.getString(R.string.send_fail) + adapter.activity.getString(R.string.connect_failuer_toast), 0)
                    .show();
        }
        adapter.notifyDataSetChanged();
    }
}
