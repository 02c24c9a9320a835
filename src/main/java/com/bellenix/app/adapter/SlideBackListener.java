/*
 * When the row's slide animation ends, clears it and lays the row out shifted left by
 * widthTranslateX, so the real layout matches where the drawing slid to. For example, a left edge
 * of 0 with a shift of 200 gives bounds from -200 to width minus 200.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.view.animation.Animation;

class SlideBackListener implements Animation.AnimationListener {
    final MemberListAdapter adapter;
    final View view;
    final int widthTranslateX;

    SlideBackListener(MemberListAdapter adapter, View v, int widthTranslateX1) {
        this.adapter = adapter;
        view = v;
        widthTranslateX = widthTranslateX1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int l = view.getLeft() - widthTranslateX;
        int t = view.getTop();
        int w = view.getWidth();
        int h = view.getHeight();
        view.clearAnimation();
        view.layout(l, t, l + w, t + h);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
