/*
 * Receives the result of a chat login through EMCallBack. On failure it turns session
 * notifications off. While the session's flags counter is below AppSettings.DEFAULT_SAMPLE_SIZE,
 * it logs the attempt, raises the counter and asks the application to log in again. On success it
 * turns notifications on and loads conversations, local groups and server groups.
 */
package com.bellenix.app.noneui;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.cache.AppSettings;
import com.bellenix.app.util.Logger;

class LoginCallback implements EMCallBack {
    final MyApplication app;

    LoginCallback(MyApplication application) {
        super();
        this.app = application;
    }

    public void onError(int code, String message) {
        MyApplication.getUserSession().setNotificationEnabled(false);
        Logger.log(Logger.levelWarn, "EMChat", (new StringBuilder("log in fail with reason:")).append(message + "").toString());
        MyApplication.getUserSession();
        if (MyApplication.getUserSession().flags < AppSettings.DEFAULT_SAMPLE_SIZE)
        {
            MyApplication.getUserSession();
            // The post-increment inside the log arguments is the only thing that advances the
            // retry count: it logs the old value, then raises it. Example: a limit of 3 allows
            // retries logged as 0, 1 and 2.
            Logger.log(Logger.levelWarn, "EMChat", String.format("retry %d time of %d",
                    MyApplication.getUserSession().flags++, AppSettings.DEFAULT_SAMPLE_SIZE ));
            app.ensureEmChatLogin();
        }
    }

    public void onProgress(int progress, String status) {
    }

    public void onSuccess() {
        MyApplication.getUserSession().setNotificationEnabled(true);
        if (MyApplication.debugLogging)
            Logger.log(Logger.levelDebug, "EMChat", String.format("user %s login successful",
                MyApplication.getUserSession().getHuanXId() ));

        // An exception in any load is printed and not rethrown, and the loads after it are
        // skipped.
        try {
            EMChatManager.getInstance().loadAllConversations();
            EMGroupManager.getInstance().loadAllGroups();
            EMGroupManager.getInstance().getGroupsFromServer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
