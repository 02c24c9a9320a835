/*
 * Builds a private chat entry from a stored message. It sets the category, action and title, then
 * fills direction, peer name and user id according to the message's direction. A received message
 * takes its peer from the sender; a sent one takes it from the recipient and gets status 2.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;

public class PrivateChatMsg extends BMSShortData {

	public static int DIRECTION_SEND = 1;
	public static int DIRECTION_RECEIVE = 0;

	protected int direction;
	protected String chatName = null;

	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		// private chat category
		this.category = 3;
		this.action = 1;
		this.title = "私信";

		EMMessage msg = DataStore.findMessage(msgId);

		// 私信方向
		if (msg.direct == EMMessage.Direct.RECEIVE) {
			this.direction = DIRECTION_RECEIVE;
			// helpdesk account
			if (msg.getFrom().equals("helpdesk")) {
				this.userName = "示例客服";
				this.fromUser = "helpdesk";
			} else {
				// uid here is the value the base init left. The display name is filled in only for
				// cached friends.
				if (DataStore.friends.get(uid) != null) {
					this.userName = ((UserProfile) DataStore.friends.get(uid))
							.resolveDisplayName();
				}

				this.fromUser = msg.getFrom();
			}
		} else {
			this.direction = DIRECTION_SEND;
			// helpdesk account
			if (msg.getTo().equals("helpdesk")) {
				this.userName = "示例客服";
				this.fromUser = "helpdesk";
				this.uid = -2;
			} else {
				// The recipient name without its first character must be numeric, so "u42" gives
				// uid 42. Anything else throws NumberFormatException.
				this.uid = Integer.valueOf(msg.getTo().substring(1));
				this.fromUser = msg.getTo();

				// 好友姓名
				if (DataStore.friends.get(uid) != null) {
					this.userName = ((UserProfile) DataStore.friends.get(uid))
							.resolveDisplayName();
				}
			}
			// 发出消息已读
			this.status = 2;
		}

		if (ret) {
			MyApplication.getInstance().startDbTask(null, 0,
					181, null, msgId);
		}

		return ret;
	}

}
