/*
 * Runnable that, each time it runs, asks the chat activity's message adapter to refresh.
 */
package com.bellenix.app.activity;

class ChatAdapterRefreshTask
        implements Runnable
{
    final IMChatActivity activity;

    ChatAdapterRefreshTask(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public void run()
    {
        activity.messageAdapter.refresh();
    }
}
