/*
 * When the message button's scale animation ends, clears the animation and lays the container out
 * one button width from the left, keeping its top and size. With a buttonWidth of 260 its bounds
 * start at 260, the slot between the phone and task buttons.
 */
package com.bellenix.app.adapter;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ScaleInListener implements Animation.AnimationListener {
    final MemberListAdapter adapter;
    final int buttonWidth;
    final RelativeLayout msgContainer;

    ScaleInListener(MemberListAdapter adapter, int buttonWidth1, RelativeLayout relativelayout) {
        this.adapter = adapter;
        buttonWidth = buttonWidth1;
        msgContainer = relativelayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int l = buttonWidth;
        int t = msgContainer.getTop();
        int w = msgContainer.getWidth();
        int h = msgContainer.getHeight();
        msgContainer.clearAnimation();
        msgContainer.layout(l, t, l + w, t + h);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
