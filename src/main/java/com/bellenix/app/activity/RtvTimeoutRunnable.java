/*
 * The refresh dereferences chatAdapter directly, so the adapter must exist by the time this runs.
 */
package com.bellenix.app.activity;

/**
 * Runs one chatAdapter.refresh pass when posted.
 */
class RtvTimeoutRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvTimeoutRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.chatAdapter.refresh();
    }
}
