/*
 * Closes the activity's popup on any touch. It returns false so the touch is not consumed and
 * other handling still runs.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
    final RtvActivity activity;
    
    TouchDismissListener(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.dismissPopup();
        return false;
      }
  }
