/*
 * Drives the PTT button from raw touches. A press switches to PTT mode and schedules
 * SendRequestRunnable 500 ms later on the activity handler. A lift within 500 ms removes that
 * runnable, so a short tap never sends the request. Outside keyboard mode, a lift or cancel
 * unlocks group speaking when the state is 2, 4, 5 or 6, then hides the overlay.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.util.Logger;

class PttTouchListener implements View.OnTouchListener {
    final RtvActivity activity;
    
    PttTouchListener(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (activity.pttDelayedRunnable != null && activity.handler != null) {
                activity.handler.removeCallbacks(activity.pttDelayedRunnable);
                activity.pttDelayedRunnable = null;
            }
            
            if (activity.keyboardMode) {
                activity.setModePtt(activity.pttButton);
                // In keyboard mode a lift only restores PTT mode. The early return also skips the
                // unlock and the refreshState call at the end.
                return false;
            }
            
            if (MyApplication.debugLogging) {
                Logger.log(Logger.levelDebug, "RtvActivity", "action up with ptt_stat" + activity.pttState);
            }
            if (activity.pttState == 5
                    || activity.pttState == 4
                    || activity.pttState == 2
                    || activity.pttState == 6)
            {
                BMSShortDataEngine bms = (BMSShortDataEngine)MyApplication.getService("BMSShortDataEngine");
                bms.unlockGroupSpeaking(activity.group);
                if (MyApplication.debugLogging) {
                    Logger.log(Logger.levelDebug, "RtvActivity", "ptt release");
                }
            }
            activity.pttOverlay.setVisibility(View.INVISIBLE);
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.setModePtt(activity.pttButton);
            activity.pttDelayedRunnable = new SendRequestRunnable(activity);
            activity.handler.postDelayed(activity.pttDelayedRunnable, 500);
        }
        activity.refreshState();
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // detection still see it.
        return false;
    }
}
