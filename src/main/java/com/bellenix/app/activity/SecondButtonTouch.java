/*
 * Gives the no button pressed feedback: a white background when the finger goes down, and the grey
 * button color when it lifts.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bellenix.app.R;

class SecondButtonTouch implements View.OnTouchListener {
    final PengyouConfirmActivity activity;
    
    SecondButtonTouch(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            activity.noButton.setBackgroundColor(activity.getResources().getColor(R.color.white));
            break;

        case MotionEvent.ACTION_UP:
            activity.noButton.setBackgroundResource(R.color.btn_grey);
            break;
        }
        // Returning false leaves the event unconsumed, so the no button's click still fires.
        return false;
    }
}
