/*
 * Captures the activity at construction, so the refresh always targets that activity's
 * chatAdapter, which must be non-null.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvSyncRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvSyncRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
