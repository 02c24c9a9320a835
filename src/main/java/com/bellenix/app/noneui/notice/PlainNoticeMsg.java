/*
 * Plain ackable notice with no fields of its own. It keeps the AckableMsg init result and starts
 * the database task for the message only when that result is true.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;

public class PlainNoticeMsg extends AckableMsg {

    @Override
    public boolean initFromMessage(String msgId) {
        boolean ret = super.initFromMessage(msgId);

        if (ret) {
            MyApplication.getInstance().startDbTask(null, 0,
                    181, null, msgId);
        }

        return ret;
    }
}
