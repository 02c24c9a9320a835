/*
 * Posting this again repeats the same refresh; chatAdapter must already exist when it runs.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvRetryRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvRetryRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
