/*
 * Confirms a newly created group by fetching it from the chat server by the name of the request's
 * imGroup. On success it posts CreateGroupSuccessTask to the UI thread. On any exception it logs
 * whether the chat connection is up, then posts CreateGroupFailureTask carrying that exception.
 */
package com.bellenix.app.activity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

class CreateGroupTask implements Runnable
{
    final CreateGroupHandler createGroupHandler;
    final BmsGroup request;

    CreateGroupTask(CreateGroupHandler creategrouphandler, BmsGroup bmsgroup)
    {
        createGroupHandler = creategrouphandler;
        request = bmsgroup;
    }

    public void run()
    {
        try
        {
            // The fetched group is not kept; whether this call throws is the only thing that
            // decides the outcome.
            EMGroupManager.getInstance().getGroupFromServer(request.imGroup.name);
            createGroupHandler.activity.runOnUiThread(new CreateGroupSuccessTask(this));
            return;
        }
        catch (Exception exception)
        {
            // The connection check only chooses the log level and text. Both branches then report
            // failure.
            if (EMChatManager.getInstance().isConnected())
            {
                Logger.log(Logger.levelDebug, "API/ActivityCreate", String.format("the connection to HX server is ok"));
            }
            else
            {
                Logger.log(Logger.levelWarn, "API/IMCreateGroupActivity", "the connection to HX server is NOK!!!");
            }
            createGroupHandler.activity.runOnUiThread(new CreateGroupFailureTask(this, exception));
        }
    }
}
