package com.bellenix.app.fragment;

class MemberRefreshRunnable implements Runnable {
    final MemberRefreshTimerTask timerTask;

    MemberRefreshRunnable(MemberRefreshTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    /**
     * Posted from MemberRefreshTimerTask so that expandMemberPanel runs on the UI thread.
     */
    @Override
    public void run() {
        timerTask.owner.expandMemberPanel(0);
    }
}
