/*
 * Fires on a Timer thread and posts RemoveChildRunnable to the UI thread. It passes itself along
 * so the runnable can read the stored index.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class DelayedUiTask extends TimerTask {
    final DeleteItemClickListener outer;
    final int index;
    
    DelayedUiTask(DeleteItemClickListener outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void run() {
        outer.activity.runOnUiThread(new RemoveChildRunnable(this));
    }
}
