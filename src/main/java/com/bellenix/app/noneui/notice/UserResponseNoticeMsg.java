/*
 * Generic user-response notice. It keeps the UserResponseMsg result and starts the database task
 * for the message only when parsing succeeded.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;

public class UserResponseNoticeMsg extends UserResponseMsg {
	@Override
	public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

		if (ret) {
			MyApplication.getInstance().startDbTask(null, 0,
					181, null, msgId);
		}

        return ret;
    }
}
