package com.bellenix.app.activity;

/**
 * Runs one worker.update pass when posted.
 */
class RtvRefreshRunnable implements Runnable {
    final RtvActivity activity;
    
    RtvRefreshRunnable(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.worker.update();
    }
}
