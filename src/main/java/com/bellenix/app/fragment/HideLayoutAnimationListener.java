/*
 * Finishes a hide animation by moving the main content back to the top and resetting the member
 * list offset. Only the end callback does any work.
 */
package com.bellenix.app.fragment;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class HideLayoutAnimationListener implements Animation.AnimationListener {

    final FragmentInHuodongDetail owner;

    HideLayoutAnimationListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The current layout params are copied into FrameLayout params so the margins can be
        // edited, keeping the existing left and right margins.
        FrameLayout.LayoutParams mainLp2 = new FrameLayout.LayoutParams(
                (ViewGroup.LayoutParams) owner.mainContent
                        .getLayoutParams());
        // The top margin becomes 0 and the bottom margin is set to the params' height value.
        mainLp2.setMargins(mainLp2.leftMargin, 0, mainLp2.rightMargin,
                mainLp2.height);
        owner.mainContent.setLayoutParams(mainLp2);
        // Reset so the next show animation, which adds this offset to the top, starts from zero.
        owner.memberListOffset = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
