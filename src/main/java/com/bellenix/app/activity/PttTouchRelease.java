/*
 * Ends push-to-talk when the finger lifts or the touch is cancelled. Outside keyboard mode, it
 * unlocks group speaking, hides the overlay, resets the state to 0 and restores the light button
 * color. Unlike PttTouchListener, it unlocks whatever the current state is. Every touch event
 * refreshes the screen state.
 */
package com.bellenix.app.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;

class PttTouchRelease implements View.OnTouchListener {
    final RtvActivity activity;
    
    PttTouchRelease(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only a lift or a cancelled touch outside keyboard mode unlocks the group and resets the state to 0.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && activity.keyboardMode == false) {
            BMSShortDataEngine bms = (BMSShortDataEngine)MyApplication.getService("BMSShortDataEngine");
            bms.unlockGroupSpeaking(activity.group);
            activity.pttOverlay.setVisibility(View.INVISIBLE);
            activity.pttState = 0;
            activity.pttButton.setBackgroundColor(Color.parseColor("#F1F1F1"));
        }
        activity.refreshState();
        // Returning false lets the view continue its own touch handling.
        return false;
    }
}
