/*
 * Copies every value of the current outing's members collection into a new ArrayList and hands
 * that list to the member adapter.
 */
package com.bellenix.app.fragment;

import java.util.ArrayList;

// put current display members into member adapter
class CollectMembersRunnable implements Runnable {
    final FragmentInHuodongDetail owner;

    CollectMembersRunnable(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ArrayList list = new ArrayList();
        // Values are read by index with valueAt, so the list follows the collection's index order.
        for (int i = 0; i < owner.huodong.getOuting().people.members.size(); i++) {
            list.add(owner.huodong.getOuting().people.members.valueAt(i));
        }
        // A fresh list is set on every run.
        owner.memberAdapter.setMembers(list);
    }
}
