/*
 * Refreshes the RTV screen state on every touch event. It returns false, so the touched view still
 * handles the event itself.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

class RtvTouchListener implements View.OnTouchListener {
    final RtvActivity activity;
    
    RtvTouchListener(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        activity.refreshState();
        return false;
    }
}
