/*
 * When the phone button's scale animation ends, clears the animation and lays the container out at
 * x = 0 with its current top, width and height. This puts its real bounds at the start of the
 * button area, where the scaled drawing ended.
 */
package com.bellenix.app.adapter;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ScaleBackListener implements Animation.AnimationListener {
    final MemberListAdapter adapter;
    final RelativeLayout phoneContainer;

    ScaleBackListener(MemberListAdapter adapter, RelativeLayout relativelayout) {
        this.adapter = adapter;
        phoneContainer = relativelayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int l = 0;
        int t = phoneContainer.getTop();
        int w = phoneContainer.getWidth();
        int h = phoneContainer.getHeight();
        phoneContainer.clearAnimation();
        phoneContainer.layout(l, t, l + w, t + h);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
