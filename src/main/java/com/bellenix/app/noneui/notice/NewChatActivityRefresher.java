/*
 * Runnable that, when run, calls refreshChat on the NewChatActivity it was constructed with.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.NewChatActivity;

class   NewChatActivityRefresher implements   Runnable{
    final  BMSShortDataEngine engine;
    final  NewChatActivity  activity;
    NewChatActivityRefresher(BMSShortDataEngine engine, NewChatActivity activity) {
        super();
        this.engine=engine;
        this.activity=activity;
    }

    @Override
    public void run() {

        activity.refreshChat();
    }
}
