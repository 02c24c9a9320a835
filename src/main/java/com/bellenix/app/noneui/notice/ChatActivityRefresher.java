/*
 * Runnable that, when run, asks the ChatActivity it was constructed with to load its conversation
 * again.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.activity.ChatActivity;

class ChatActivityRefresher implements Runnable{
    final   BMSShortDataEngine engine;
    final  ChatActivity activity;
    ChatActivityRefresher(BMSShortDataEngine engine, ChatActivity activity){
        super();
        this.engine=engine;
        this.activity=activity;
    }


    @Override
    public void run() {


        activity.loadConversation();
    }
}
