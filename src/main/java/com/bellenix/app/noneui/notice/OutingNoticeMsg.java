/*
 * Activity notice built on NoticeMsg. The title includes the activity's name when that activity is
 * cached in DataStore, and sdType chooses the replacement content. Types 12 and 18 keep the
 * content from the message. A type with no case clears the title and makes the result false, which
 * skips the database task.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

public class OutingNoticeMsg extends NoticeMsg {
	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		if (DataStore.activities.get(activityId) != null) {
			this.title = "["
					+ ((Outting) DataStore.activities.get(activityId)).getTitle()
					+ "]活动通知";
		} else {
			title = "活动通知";
		}
		switch (this.sdType) {
		case 12:
			break;
		case 10:
			content = "活动取消，谢谢大家的参与";
			break;
		case 18:
			break;
		case 39:
			content = "新成员加入活动";
			break;
		case 40:
			content = "活动成员退出活动";
			break;
		case 14:
			content = "好友请求加入";
			break;
		case 41:
			content = "活动成员更新";
			break;
		default:
			title = "";
			Logger.log(Logger.levelWarn, "BMSOutingNoticeinit",
					String.format("unknown outing notice with type %s",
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

}
