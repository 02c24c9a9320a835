package com.bellenix.app.fragment;

class MemberRefreshRunnable implements Runnable {
    final MemberRefreshTimerTask timerTask;

    MemberRefreshRunnable(MemberRefreshTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    /**
     * Posted from MemberRefreshTimerTask so that updateScrollUI runs on the UI thread.
     */
    @Override
    public void run() {
        timerTask.owner.updateScrollUI(0);
    }
}
