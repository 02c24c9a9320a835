/*
 * Logs out when the dialog is confirmed. It starts a database task with the profile handler, logs
 * out of the chat manager, sets the config's logged state to 0 and stops the BMSShortDataEngine
 * service when one is registered.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.easemob.chat.EMChatManager;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;

class LogoutDialogListener implements android.content.DialogInterface.OnClickListener {
	final FragmentProfile profile;
	
	LogoutDialogListener(FragmentProfile profile) {
		this.profile = profile;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {

        MyApplication.getInstance().startDbTask(profile.handler, 8195, 9, null, null);
        EMChatManager.getInstance().logout();

        MyApplication.getConfig().loggedState = 0;

        BMSShortDataEngine engine = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
        if (null != engine)
            engine.stopSelf();
    }
}
