/*
 * Timer task that posts a HuodongDetailEnlargeRunnable to the UI thread on each run, skipping it
 * when the owner has no activity.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class ScheduledUiTimerTask extends TimerTask {

    final FragmentInHuodongDetail owner;

    ScheduledUiTimerTask(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity != null) {
            owner.activity.runOnUiThread(new HuodongDetailEnlargeRunnable(this));
        }
    }
}
