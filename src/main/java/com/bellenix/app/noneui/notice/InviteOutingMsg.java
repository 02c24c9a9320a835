/*
 * Activity invitation built on the ackable notice. It reads the activity id and title, puts the
 * activity title into the notice title and replaces the placeholder content "o" with a default
 * invitation text. A missing aid or atitle makes the result false and skips the database task.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class InviteOutingMsg extends AckableMsg {

	protected int activityId;
	protected String activityTitle;

	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		EMMessage msg = DataStore.findMessage(this.emMsgId);
		this.activityId = msg.getIntAttribute(
				"aid", -1);
		if (activityId == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSInviteOutingMsginit",
					String.format("no aid in msg %s", msg.getMsgId()));
		}
		this.activityTitle = msg
				.getStringAttribute("atitle",
						null);
		if (activityTitle == null) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSInviteOutingMsginit",
					String.format("no atitle in msg %s", msg.getMsgId()));
		}

		// The title is built even when atitle is missing. In that case string concatenation puts
		// null between the brackets.
		title = "活动邀请 [" + activityTitle + "]";
		if (content.equals("o")) {
			content = "邀请你加入活动";
		}

		if (ret) {
			MyApplication.getInstance().startDbTask(null, 0,
					181, null, msgId);
		}

		return ret;
	}

	public int getActivityId() {
		return activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}
}
