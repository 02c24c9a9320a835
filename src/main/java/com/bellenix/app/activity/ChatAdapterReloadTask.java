/*
 * Runnable that calls refresh on the chat activity's message adapter, reading the adapter field
 * only when run.
 */
package com.bellenix.app.activity;

class ChatAdapterReloadTask
        implements Runnable
{
    final IMChatActivity activity;

    ChatAdapterReloadTask(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public void run()
    {
        activity.messageAdapter.refresh();
    }
}
