/*
 * Runnable that refreshes tabs 0 and 4 of the given InHuodongTabActivity, in that order, exactly
 * as the Two and Three variants do.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

class InHuodongTabRefreshOne implements Runnable {
    final   BMSShortDataEngine engine;
    final  InHuodongTabActivity activity;
    InHuodongTabRefreshOne(BMSShortDataEngine engine, InHuodongTabActivity activity){
        this.engine=engine;
        this.activity=activity;
    }
    @Override
    public void run() {

        activity.refreshTab(0);
        activity.refreshTab(4);
    }
}
