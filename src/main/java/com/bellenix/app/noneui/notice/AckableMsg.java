/*
 * Builds a notice from a stored chat message. After the base init it sets category 2, reads the
 * ack flag and clears the title, and it returns the base init's result unchanged.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.cache.DataStore;

public class AckableMsg extends BMSShortData {

	protected boolean ackRequired;

	@Override
	public boolean initFromMessage(String msgId) {
		boolean ret = super.initFromMessage(msgId);

		// notice message category
		this.category = 2;

		EMMessage msg = DataStore.findMessage(this.emMsgId);

		int ack = msg.getIntAttribute("ack_req", 0);
		// Only an ack_req of exactly 1 sets the flag. A missing attribute defaults to 0.
		this.ackRequired = (ack == 1);

		this.title = "";

		return ret;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getContent() {
		return this.content;
	}
}
