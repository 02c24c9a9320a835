/*
 * Starts a push-to-talk request on a long press. Outside state 3, it greys the button, shows the
 * overlay, switches to PTT mode and asks BMSShortDataEngine to enable speaking for the activity's
 * group. From state 1 it moves to state 4 with a seizing label. From any other state it moves to 5
 * with a requesting label. PttTouchListener unlocks the group again when the finger lifts in state
 * 4 or 5.
 */
package com.bellenix.app.activity;

import android.graphics.Color;
import android.view.View;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.util.Logger;

class PttLongClick implements View.OnLongClickListener {
    final RtvActivity activity;
    
    PttLongClick(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.pttState == 3) {
            // In state 3 the method returns true without changing anything. This consumes the long
            // press, so no click follows it.
            return true;
        }
        
        activity.pttButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
        activity.pttOverlay.setVisibility(View.VISIBLE);
        activity.pttLabel.setText(activity.getString(R.string.ptt_request));
        activity.setModePtt(v);

        Logger.log(Logger.levelDebug, "RTVActivity", "current PTT state is " + activity.pttState);
        if (activity.pttState == 1) {
            BMSShortDataEngine bms = (BMSShortDataEngine)MyApplication.getService("BMSShortDataEngine");
            bms.enableGroupSpeaking(activity.group);
            
            activity.pttOverlay.setVisibility(View.VISIBLE);
            activity.pttIcon.setImageResource(R.drawable.radio_red);
            activity.pttLabel.setText("抢占中...");
            activity.pttWaitView.setVisibility(View.INVISIBLE);
            activity.pttState = 4;
        }
        else {
            BMSShortDataEngine bms = (BMSShortDataEngine)MyApplication.getService("BMSShortDataEngine");
            bms.enableGroupSpeaking(activity.group);
            
            activity.pttOverlay.setVisibility(View.VISIBLE);
            activity.pttIcon.setImageResource(R.drawable.radio_red);
            activity.pttLabel.setText("请求中...");
            activity.pttWaitView.setVisibility(View.INVISIBLE);
            activity.pttState = 5;
        }
        return true;
    }
}
