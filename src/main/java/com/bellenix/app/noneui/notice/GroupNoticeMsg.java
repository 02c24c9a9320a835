/*
 * Builds a group notice from a stored message. On top of the NoticeMsg init it reads the group id
 * and name, builds a title from the name and chooses display text by sdType. ret becomes false
 * when gid or gname is missing or when sdType has no case, and the database task for the message
 * starts only when ret is still true.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.Logger;

public class GroupNoticeMsg extends NoticeMsg {

    protected String groupName;
    protected int groupId;

    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);
        EMMessage msg = DataStore.findMessage(this.emMsgId);

        this.groupId = msg.getIntAttribute("gid", -1);
        if (groupId == -1) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSGroupNoticeinit",
                    String.format("no gid in msg %s", msg.getMsgId()));
        }
        this.groupName = msg.getStringAttribute("gname",
                null);
        if (groupName == null) {
            ret = false;
            Logger.log(Logger.levelWarn, "BMSGroupNoticeinit",
                    String.format("no gname in msg %s", msg.getMsgId()));
        }
        // When a name is present, the title is set and content gets a default text that a switch
        // case below may overwrite. Without a name, both keep whatever the base init left.
        if (getGroupName() != null) {
            this.title = "群组[" + getGroupName() + "]";
            this.setContent("群组解散");
        }

        // 设置 content
        switch (this.sdType) {
            case 8:
                // The text names either the current user or a cached friend. If the uid matches
                // neither, the default text set above stays.
                int uid = this.getUid();
                if (uid == DataStore.getCurrentUserId()) {
                    setContent("你被请出");
                } else {
                    if (DataStore.friends.get(uid) != null)
                        setContent(((UserProfile) DataStore.friends.get(uid)).getDisplayName()
                                + "被请出");
                }
                break;
            case 3:
                setContent("群组解散");
                break;
            case 6:
                uid = getUid();
                if (uid == DataStore.getCurrentUserId()) {
                    setContent("你被邀请加入");
                } else {
                    // The same rule applies here: a uid that is not cached leaves the earlier
                    // default content.
                    if (DataStore.friends.get(uid) == null)
                        break;
                    setContent(((UserProfile) DataStore.friends.get(uid)).getDisplayName()
                            + "被邀请加入");
                }
                break;
            case 43:
                setContent("群呼呼叫");
                break;
            case 19:
                setContent("邀请进入群呼");
                break;
            case 5:
                setContent("群组更新了");
                break;
            default:
                // A type with no case clears the title but keeps the content, and marks the notice
                // as invalid.
                title = "";
                Logger.log(Logger.levelWarn, "BMSGroupNoticeinit", String
                        .format("unknown group notice with type %s",
                                this.sdType));
                ret = false;
                break;
        }

        if (ret) {
            MyApplication.getInstance().startDbTask(null, 0,
                    181, null, msgId);
        }

        return ret;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

}
