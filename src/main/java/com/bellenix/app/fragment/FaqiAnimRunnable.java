/*
 * Runs on the UI thread to play the return movement of the tab bar after an item tap: it slides
 * the parent of FragmentHuodong's tab widget by FragmentHuodongFaqi's stored animOffset over
 * animDuration, using values FaqiItemClickListener computed.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.bellenix.app.activity.MainActivity;

class FaqiAnimRunnable implements Runnable {

    final FaqiAnimTask task;

    FaqiAnimRunnable(FaqiAnimTask in_task) {
        task = in_task;
    }

    @Override
    public void run() {

        // The move is vertical only, from 0 to +animOffset, and setFillAfter keeps the view at the
        // end position once the animation finishes.
        TranslateAnimation upAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                task.fragment.animOffset);

        upAnimation.setInterpolator(new AccelerateInterpolator());
        upAnimation.setDuration(task.fragment.animDuration);
        upAnimation.setStartOffset(0);
        upAnimation.setFillAfter(true);

        FragmentHuodong activityFragment = (FragmentHuodong) ((MainActivity) task.fragment.getActivity()).activityFragment;

        ((View) activityFragment.tabWidget.getParent()).startAnimation(upAnimation);
    }
}
