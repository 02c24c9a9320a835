/*
 * Handles the result message of the group creation request for IMCreateGroupActivity. When what is
 * 1 and arg1 is 0, the message carries the created BmsGroup, which is handed to CreateGroupTask on
 * a new thread. A nonzero arg1 is turned into an error string and shown by
 * CreateGroupVbtsErrorTask on the UI thread. Any other what is logged as a warning and closes the
 * activity.
 */
package com.bellenix.app.activity;

import android.os.Handler;
import android.os.Message;

import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

class CreateGroupHandler extends Handler
{
    final IMCreateGroupActivity activity;

    CreateGroupHandler(IMCreateGroupActivity imcreategroupactivity)
    {
        activity = imcreategroupactivity;
    }

    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            default:
            {
                String s = String.format("unknown message %d for handler", new Object[] {
                        Integer.valueOf(message.what)
                });
                Logger.log(Logger.levelWarn, "IMCreateGroupActivityhandleMessage ", s);
                activity.finish();
            }
            break;

            case 1:
            {
                // arg1 is the result code. 0 means success, and any other value is passed to
                // HttpApi.getErrorStr for display.
                if (message.arg1 == 0)
                {
                    // CreateGroupTask is started on its own thread instead of running on this
                    // handler's thread.
                    BmsGroup bmsgroup = (BmsGroup)((BmsGroup)message.obj);
                    (new Thread(new CreateGroupTask(this, bmsgroup))).start();
                }
                else
                {
                    String s1 = HttpApi.getErrorStr(message.arg1);
                    activity.runOnUiThread(new CreateGroupVbtsErrorTask(this, s1));
                    return;
                }
            }

            break;
        }
    }
}
