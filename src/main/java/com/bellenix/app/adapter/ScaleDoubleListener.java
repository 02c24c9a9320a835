/*
 * When the task button's scale animation ends, clears the animation and lays the container out two
 * button widths from the left, keeping its top and size. With a buttonWidth of 260, its left edge
 * lands at 520, the third slot after phone and message.
 */
package com.bellenix.app.adapter;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ScaleDoubleListener implements Animation.AnimationListener {
    final MemberListAdapter adapter;
    final int buttonWidth;
    final RelativeLayout taskContainer;

    ScaleDoubleListener(MemberListAdapter adapter, int buttonWidth1, RelativeLayout relativelayout) {
        this.adapter = adapter;
        buttonWidth = buttonWidth1;
        taskContainer = relativelayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int l = buttonWidth * 2;
        int t = taskContainer.getTop();
        int w = taskContainer.getWidth();
        int h = taskContainer.getHeight();
        taskContainer.clearAnimation();
        taskContainer.layout(l, t, l + w, t + h);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
