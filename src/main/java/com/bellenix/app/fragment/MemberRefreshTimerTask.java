package com.bellenix.app.fragment;

import java.util.TimerTask;

class MemberRefreshTimerTask extends TimerTask {

    final FragmentInHuodongDetail owner;

    MemberRefreshTimerTask(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    /**
     * The scroll update and the member list are both posted to the UI thread, where the list reads
     * the adapter.
     */
    @Override
    public void run() {
        owner.activity.runOnUiThread(new MemberRefreshRunnable(this));
        //also fresh member here
        owner.activity.runOnUiThread(new CollectMembersRunnable(owner));
    }
}
