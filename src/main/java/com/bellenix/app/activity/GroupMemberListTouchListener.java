/*
 * Leaves the member list's delete mode on the first finger-down. Only ACTION_DOWN (0) is examined.
 * When delete mode is on, it is switched off, the adapter redraws and the touch is consumed. Every
 * other touch returns false and passes through.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;

class GroupMemberListTouchListener
        implements android.view.View.OnTouchListener
{
    final IMGroupDetailsActivity activity;

    GroupMemberListTouchListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = false;
        switch(motionevent.getAction())
        {
        default:
            break;

        case 0:
            if(activity.memberAdapter.deleteMode)
            {
                activity.memberAdapter.deleteMode = false;
                activity.memberAdapter.notifyDataSetChanged();
                flag = true;
            }
            break;
        }
        return flag;
    }
}
