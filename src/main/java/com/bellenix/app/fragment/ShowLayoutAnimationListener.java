/*
 * Finishes a show animation by pushing the main content down by memberListOffset and then
 * revealing the member list. Only the end callback does any work.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class ShowLayoutAnimationListener implements Animation.AnimationListener {

    final FragmentInHuodongDetail owner;

    ShowLayoutAnimationListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FrameLayout.LayoutParams mainLp2 = new FrameLayout.LayoutParams(
                (ViewGroup.LayoutParams) owner.mainContent
                        .getLayoutParams());
        // The new top is the current top plus the offset. Example: top 0 and offset 120 give a top
        // margin of 120 and a bottom margin of 120 plus the params height.
        int top2 = owner.mainContent.getTop()
                + owner.memberListOffset;
        mainLp2.setMargins(mainLp2.leftMargin, top2, mainLp2.rightMargin,
                top2 + mainLp2.height);
        owner.mainContent.setLayoutParams(mainLp2);
        // The list is revealed only after the content's layout has been changed.
        owner.memberList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
