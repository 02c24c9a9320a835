/*
 * Timer task that hands a UiUpdateRunnable to the UI thread, because TimerTask.run executes on the
 * timer's own thread.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class UiUpdateTimerTask extends TimerTask {

    final FragmentInHuodongDetail owner;

    UiUpdateTimerTask(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.runOnUiThread(new UiUpdateRunnable(this));
    }
}
