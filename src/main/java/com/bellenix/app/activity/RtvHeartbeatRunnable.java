/*
 * Holds the RTV activity so a Handler can post a chat refresh later. chatAdapter must be non-null
 * when this runs.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvHeartbeatRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvHeartbeatRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
