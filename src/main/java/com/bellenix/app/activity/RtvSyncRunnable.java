package com.bellenix.app.activity;

/**
 * Runs one worker.update pass when posted.
 */
class RtvSyncRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvSyncRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.worker.update();
    }
}
