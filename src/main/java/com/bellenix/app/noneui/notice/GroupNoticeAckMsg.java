/*
 * Group notice that runs the full group-notice init and then overrides the category with 1. The
 * init result is passed through unchanged.
 */
package com.bellenix.app.noneui.notice;

public class GroupNoticeAckMsg extends GroupNoticeMsg {
    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

        // ack message category
        this.category = 1;
        return ret;
    }
}
