/*
 * Parses a user's response to an activity. It reads uid, uname, aid and atitle, logging a warning
 * and making the result false for each one that is missing, and then stores resp. Subclasses build
 * their titles from these fields and decide whether to start the database task.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class UserResponseMsg extends BMSShortData {

	protected String activityTitle;
	protected int activityId;
	/**
	 * Starts at 0, and resp also defaults to 0 when absent, so a message without resp reads the
	 * same as one that sends 0.
	 */
	protected int response = 0;

	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		EMMessage msg = DataStore.findMessage(this.emMsgId);

		this.uid = msg.getIntAttribute("uid", -1);
		if (uid == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSNoticeResponseinit",
					String.format("no uid in msg %s", msg.getMsgId()));
		}
		this.userName = msg
				.getStringAttribute("uname", null);
		if (userName == null) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSNoticeResponseinit",
					String.format("no uname in msg %s", msg.getMsgId()));
		}
		this.activityId = msg.getIntAttribute(
				"aid", -1);
		if (activityId == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSNoticeResponseinit",
					String.format("no aid in msg %s", msg.getMsgId()));
		}
		this.activityTitle = msg.getStringAttribute(
				"atitle", null);
		if (activityTitle == null) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSNoticeResponseinit",
					String.format("no atitle in msg %s", msg.getMsgId()));
		}

		// resp is read last and never changes the result.
		this.response = msg.getIntAttribute("resp", 0);

		return ret;
	}

	public int getResponse() {
		return response;
	}

	public int getActivityId() {
		return activityId;
	}
	public String getActivityTitle() {
		return activityTitle;
	}
}
