/*
 * Timer task that posts ShowControlsRunnable to the RTV activity's UI thread, because Timer
 * callbacks run on a separate thread.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class RtvDelayedTask extends TimerTask {
    final RtvActivity activity;
    
    RtvDelayedTask(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowControlsRunnable(this));
    }
}
