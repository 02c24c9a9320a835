/*
 * Parses a response notice: after the base init it reads resp into responseCode, and the result
 * fails when resp is absent.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class NoticeResponseMsg extends BMSShortData {

	protected int responseCode;

	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		EMMessage msg = DataStore.findMessage(this.emMsgId);
		this.responseCode = msg.getIntAttribute(
				"resp", -1);
		// Because -1 is also the default, a resp actually sent as -1 is rejected too.
		if (responseCode == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSNoticeResponseinit",
					String.format("no resp in msg %s", msg.getMsgId()));
		}

		return ret;
	}

	public int getResponseCode() {
		return responseCode;
	}

}
