/*
 * UI-thread step for a failed picture send. It hides the progress bar and percent text, shows the
 * fail icon and raises a short toast joining two string resources; the list itself is not redrawn.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.Toast;

import com.bellenix.app.R;

class SendFailRunnable implements Runnable {

    final PicSendCallback callback;

    SendFailRunnable(PicSendCallback picSendCallback) {
        super();
        callback = picSendCallback;
    }

    @Override
    public void run() {
        callback.holder.progressBar.setVisibility(View.GONE);
        callback.holder.progressText.setVisibility(View.GONE);
        callback.holder.failIcon.setVisibility(View.VISIBLE);
        Toast.makeText(callback.adapter.activity, 
                callback.adapter.activity.getString(R.string.send_fail) + callback.adapter.activity.getString(R.string.connect_failuer_toast), 0).show();
    }
}
