/*
 * Kept as a separate posted task; it does the same work as the other RTV refresh runnables, and
 * chatAdapter must be non-null.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvRefreshRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvRefreshRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
