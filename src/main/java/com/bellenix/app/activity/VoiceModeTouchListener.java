/*
 * Switches the chat input to voice mode on finger-down (action 0). It always returns false, so the
 * view still handles the touch itself.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

class VoiceModeTouchListener
        implements android.view.View.OnTouchListener
{
    final IMChatActivity activity;

    VoiceModeTouchListener(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == 0)
            activity.setModeVoice(activity.pressToSpeakButton);
        return false;
    }
}
