/*
 * chatAdapter is used without a null check, so it must be set before this runnable is posted.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvPollRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvPollRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
