/*
 * Base notice parsed from a stored message. It reads the activity id, the activity title and the
 * ack_req flag, then clears the title so subclasses can fill it. The result is false when aid or
 * atitle is missing, and ack_req never affects it.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class NoticeMsg extends BMSShortData {

    protected boolean ackRequired;
    public String getActivityTitle() {
        return activityTitle;
    }

    protected String activityTitle;
    protected int activityId;

    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

        EMMessage msg = DataStore.findMessage(this.emMsgId);
		// Attributes can arrive as int or as string. When the int read throws, the string form is
		// parsed instead, so "7" gives 7 and a missing attribute gives -1.
		try {
			this.activityId = msg.getIntAttribute(
					"aid", -1);
		} catch (Exception e) {
			this.activityId = Integer.parseInt(msg.getStringAttribute(
					"aid", "-1"));
		}
        if (activityId == -1) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSNoticeinit",
                    String.format("no aid in msg %s", msg.getMsgId()));
        }
        this.activityTitle = msg.getStringAttribute(
                "atitle", null);
        if (activityTitle == null) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSNoticeinit",
                    String.format("no atitle in msg %s", msg.getMsgId()));
        }

		try {
			int ack = msg.getIntAttribute("ack_req",
					0);
			this.ackRequired = (ack == 1);
		} catch (Exception e) {
			int ack = Integer.parseInt(msg.getStringAttribute(
					"ack_req", "0"));
			this.ackRequired = (ack == 1);
		}

        title = "";

        return ret;
    }

    public int getActivityId() {
        return activityId;
    }

    /**
     * Returns the title, which is empty after this init unless a subclass sets it.
     */
    public String getDisplayText() {
        return title;
    }

}
