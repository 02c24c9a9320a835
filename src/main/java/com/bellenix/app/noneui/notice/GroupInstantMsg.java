/*
 * Builds a group chat notice from a stored message by reading the group id, the message text and
 * the chat type, then setting a fixed group-message title. For TXT messages the text comes from
 * the body; for other types it comes from the msg attribute. The result is true only when both the
 * group id and the chat type are present.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class GroupInstantMsg extends NoticeMsg {

    protected int bmsGroupId;
	protected int chatType = 2;

    @Override
    public boolean initFromMessage(String msgId)
    {
        // The result of the super call is ignored here, so ret reflects only the checks made in
        // this method.
        boolean ret = false;
        super.initFromMessage(msgId);
        EMMessage msg = DataStore.findMessage(this.emMsgId);

        // init group chat id
		try {
			this.bmsGroupId = msg.getIntAttribute("bmsgroupid", -1);
		} catch (Exception e) {
			// If the int read throws, the string form is parsed instead, so "12" gives 12. A
			// non-numeric string throws NumberFormatException out of this method.
			this.bmsGroupId = Integer.parseInt(msg.getStringAttribute("bmsgroupid", "-1"));
		}
		if (bmsGroupId == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSInstantMsgNoticeinit",
					String.format("no mBMSGroupId in msg %s", msg.getMsgId()));
		} else{
			ret = true;
		}

        // init content
        if ((msg.getType() != EMMessage.Type.TXT)) {
			this.content = msg.getStringAttribute("msg", null);
		} else {
			this.content = ((TextMessageBody) msg.getBody()).getMessage();
		}

        // init chat Type
		try {
			this.chatType = msg.getIntAttribute("chattype", -1);
		} catch (Exception e) {
			this.chatType = Integer.parseInt(msg.getStringAttribute("chattype", "-1"));
		}
		// A missing chattype makes ret false even when the group id was found.
		if (chatType == -1) {
			ret = false;
			Logger.log(Logger.levelWarn, "BMSInstantMsgNoticeinit",
					String.format("no mChatType in msg %s", msg.getMsgId()));
		}

		this.title = "群组消息";
		return ret;
    }

    public int getBmsGroupId() {
        return bmsGroupId;
    }

    public int getChatType() {
        return chatType;
    }
}
