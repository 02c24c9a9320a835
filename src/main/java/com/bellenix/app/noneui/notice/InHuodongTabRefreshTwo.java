/*
 * Runnable that refreshes tab 0 and then tab 4 of the given InHuodongTabActivity, with the same
 * behaviour as the One and Three variants.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.InHuodongTabActivity;

class InHuodongTabRefreshTwo implements Runnable{
    final   BMSShortDataEngine engine;
    final  InHuodongTabActivity activity;

    InHuodongTabRefreshTwo(BMSShortDataEngine engine, InHuodongTabActivity activity){
        super();
        this.engine=engine;
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.refreshTab(0);
        activity.refreshTab(4);
    }
}
