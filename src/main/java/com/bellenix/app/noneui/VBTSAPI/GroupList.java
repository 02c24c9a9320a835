/*
 * Requests the group list of one outing by GET. It sends the outing's id and the notify flags.
 * GroupList$RspParams applies the reply.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class GroupList extends HttpApi implements  Runnable {

    Outting obj;

    public GroupList(Outting ot, boolean reqNotify, String content, boolean ackReq) {
        API = "/group/list";
        obj = ot;
        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(ot.getObjId()));
        reqParams.put("notify_req", String.valueOf(reqNotify));
        reqParams.put("notify_content", content);
        reqParams.put("ack_req", String.valueOf(ackReq));
        rspParams = new GroupList$RspParams(this);

        conn = new HttpConnGet(API,  VERSION, false);
    }

    @Override
    public Object getRetObj() {
        // The outing is what the Handler receives as the message object.
        return obj;
    }
}
