/*
 * Answer to an activity invitation. After the user-response parse it builds an accept or reject
 * title from the activity title, and fills a default text when content is the placeholder "o".
 * Only a valid parse starts the database task.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;

public class OutingInviteResponseMsg extends UserResponseMsg {
    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

        // 0: accepted, 1: rejected
        if (this.response == 0) {
            title = "接受活动邀请 [" + activityTitle + "]";
            if (content.equals("o")) {
                content = "谢谢邀请";
            }
        } else if (this.response == 1) {
            title = "拒绝活动邀请 [" + activityTitle + "]";
            if (content.equals("o")) {
                content = "不想加入";
            }
        }

        if (ret) {
            MyApplication.getInstance().startDbTask(null, 0,
                    181, null, msgId);
        }

        return ret;
    }

    public int getActivityId2() {
        return activityId;
    }

    @Override
    public String getActivityTitle() {
        return activityTitle;
    }
}
