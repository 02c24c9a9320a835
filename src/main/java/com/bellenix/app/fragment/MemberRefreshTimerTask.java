package com.bellenix.app.fragment;

import java.util.ArrayList;
import java.util.TimerTask;

class MemberRefreshTimerTask extends TimerTask {

    final FragmentInHuodongDetail owner;

    MemberRefreshTimerTask(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    /**
     * Only the scroll update is posted to the UI thread; the member list below is rebuilt on the
     * timer thread.
     */
    @Override
    public void run() {
        owner.activity.runOnUiThread(new MemberRefreshRunnable(this));
        //also fresh member here
        ArrayList list = new ArrayList();
        for (int i = 0; i < owner.huodong.getOuting().people.members.size(); i++) {
            list.add(owner.huodong.getOuting().people.members.valueAt(i));
        }
        owner.memberAdapter.setMembers(list);
    }
}
