/*
 * Timer task that, on the Timer thread, resets the real-time state to 0 and restarts the state
 * timer with 10.
 */
package com.bellenix.app.activity;

import java.util.TimerTask;

class RtvPollTask extends TimerTask {
    final RtvActivity activity;
    
    RtvPollTask(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void run() {
    	activity.setRtvState(0);
    	activity.startStateTimer(10);
    }
  }
