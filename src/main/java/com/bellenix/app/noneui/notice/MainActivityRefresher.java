/*
 * Runnable that chooses a MainActivity tab from the current user's relation to the outing: 0 when
 * the user is its owner, 1 when a member, 2 otherwise. It calls onTabAction and then
 * refreshActivityTab with that index. Ownership is checked first, so an owner who is also listed
 * as a member gets tab 0.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

class  MainActivityRefresher  implements Runnable{
    final   BMSShortDataEngine engine;
    final Outting chatData;
    final MainActivity activity;

    MainActivityRefresher(BMSShortDataEngine engine,Outting chatData,MainActivity activity){
        super();
        this.engine=engine;
        this.chatData=chatData;
        this.activity=activity;
    }

    @Override
    public void run() {
        if(chatData.people.getOwnerId()== DataStore.getCurrentUserId()){
            activity.onTabAction(0);
            activity.refreshActivityTab(0);
        } else  if(chatData.people.hasMember(DataStore.getCurrentUserId())){
            activity.onTabAction(1);
            activity.refreshActivityTab(1);
        } else {
            activity.onTabAction(2);
            activity.refreshActivityTab(2);
        }

    }
}
