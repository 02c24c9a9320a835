/*
 * After the parent init, sets a fixed title, replaces placeholder content "o" with fixed text, and
 * on success starts database task 181 for the message id.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;

public class FriendRequestData extends AckableMsg {

	@Override
	public boolean initFromMessage(String msgID) {
		boolean result = super.initFromMessage(msgID);
		title = "好友添加";
		if (content.equals("o")) {
			content = "申请添加你为好友";
		}
		
		if (result) {
			MyApplication.getInstance().startDbTask(null, 0, 181, null, msgID);
		}
		
		return result;
	}
}
