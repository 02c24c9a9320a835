/*
 * Collapses the member area on the UI thread: the huodongMembers view is hidden, and
 * memberTextLayout and memberLessIcon are shown.
 */
package com.bellenix.app.fragment;

import android.view.View;

class UiUpdateRunnable implements Runnable {
    final UiUpdateTimerTask timerTask;

    UiUpdateRunnable(UiUpdateTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {

        timerTask.owner.huodongMembers.setVisibility(View.GONE);
        timerTask.owner.memberTextLayout.setVisibility(View.VISIBLE);
        timerTask.owner.memberLessIcon.setVisibility(View.VISIBLE);
    }
}
