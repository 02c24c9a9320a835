/*
 * Runs on the UI thread each time SendProgressTask fires. It shows the progress bar and the
 * message's progress as a percent, then checks the status. SUCCESS hides both views; FAIL hides
 * both, shows the fail icon and a toast. Either outcome cancels the shared timer, and any other
 * status leaves the progress showing for the next tick.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.bellenix.app.R;

class ProgressUpdater implements Runnable {
    final SendProgressTask task;

    ProgressUpdater(SendProgressTask sendProgressTask) {
        task = sendProgressTask;
    }

    @Override
    public void run() {
        task.holder.progressBar.setVisibility(View.VISIBLE);
        task.holder.progressText.setVisibility(View.VISIBLE);
        // For example, a progress of 30 shows as "30%".
        task.holder.progressText.setText((new StringBuilder()).append(task.message.progress).append("%")
                .toString());

        if (task.message.status == EMMessage.Status.SUCCESS) {
            if (task.holder.progressBar != null)
                task.holder.progressBar.setVisibility(View.GONE);

            if (task.holder.progressText != null)
                task.holder.progressText.setVisibility(View.GONE);

            // Cancelling the Timer discards its scheduled tasks, so polling stops after this tick.
            task.timer.cancel();
        } else if (task.message.status == EMMessage.Status.FAIL) {

            if (task.holder.progressBar != null)
                task.holder.progressBar.setVisibility(View.GONE);

            if (task.holder.progressText != null)
                task.holder.progressText.setVisibility(View.GONE);

            if (task.holder.failIcon != null)
                task.holder.failIcon.setVisibility(View.VISIBLE);

            Toast.makeText(task.adapter.activity,
                    task.adapter.activity.getString(R.string.send_fail)
                            + task.adapter.activity.getString(R.string.connect_failuer_toast), 0)
                    .show();
            task.timer.cancel();
        }
    }
}
