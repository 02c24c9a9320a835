/*
 * Fetches the current chat's group from the chat server by chatId and stores it locally with
 * createOrUpdateLocalGroup. Any exception along the way is only printed.
 */
package com.bellenix.app.activity;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

class GroupSyncTask
        implements Runnable
{
    final IMChatActivity activity;

    GroupSyncTask(IMChatActivity imchatactivity)
    {
        activity = imchatactivity;
    }

    public void run()
    {
        try
        {
            EMGroup emgroup = EMGroupManager.getInstance().getGroupFromServer(activity.chatId);
            EMGroupManager.getInstance().createOrUpdateLocalGroup(emgroup);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
