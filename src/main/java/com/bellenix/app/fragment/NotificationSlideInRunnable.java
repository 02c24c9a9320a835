/*
 * Shows the notice view and plays the tongzhi_slide_in animation on it. It must run on the UI
 * thread because it changes views.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bellenix.app.R;

class NotificationSlideInRunnable implements Runnable {

    final FragmentInHuodongDetail owner;

    NotificationSlideInRunnable(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The view is made visible before the animation starts, so the slide-in is drawn.
        owner.notice.setVisibility(View.VISIBLE);
        // Load the slide-in animation and start it on the notice view
        Animation slideIn = AnimationUtils.loadAnimation(owner.activity,
                R.anim.tongzhi_slide_in);
        owner.notice.startAnimation(slideIn);
    }
}
