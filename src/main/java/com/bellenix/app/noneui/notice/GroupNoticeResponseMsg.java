/*
 * Adds a group id and name, read from the gid and gname attributes, on top of the user-response
 * parse. Each missing field logs a warning and makes the result false, and only a fully valid
 * message starts the database task.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class GroupNoticeResponseMsg extends UserResponseMsg {
    protected int groupId;
    protected String groupName;

    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

        EMMessage msg = DataStore.findMessage(this.emMsgId);
        // Because the default is -1, a missing gid and a gid actually sent as -1 are treated the
        // same way.
        this.groupId = msg.getIntAttribute("gid", -1);
        if (groupId == -1) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSGroupNoticeRespinit",
                    String.format("no gid in msg %s", msg.getMsgId()));
        }
        this.groupName = msg.getStringAttribute("gname",
                null);
        if (groupName == null) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSGroupNoticeRespinit",
                    String.format("no gname in msg %s", msg.getMsgId()));
        }

        if (ret) {
            MyApplication.getInstance().startDbTask(null, 0,
                    181, null, msgId);
        }

        return ret;
    }

}
