/*
 * Sends a group's name, description and pictures to the server by POST, on behalf of the group's
 * outing.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupUpdate  extends HttpApi implements Runnable {

    BmsGroup obj;

    public GroupUpdate(BmsGroup ag, boolean reqNotify, String content, boolean ackReq) {
        API = "/group/update";

        obj = ag;

        setCommonReqParams();
        reqParams.put("acitivity_id", String.valueOf(obj.outingId));
        reqParams.put("group_id", String.valueOf(obj.getObjId()));
        reqParams.put("group_name", obj.name);
        reqParams.put("group_description", obj.description);
        // The value stored here is never sent. setParams replaces it with the joined URLs from
        // picObj.
        reqParams.put("group_picture_url", "url");
        // Setting picObj lets setParams send this group's own picture URLs under
        // group_picture_url.
        picObj = ag;
        reqParams.put("notify_req", String.valueOf(reqNotify));
        reqParams.put("notify_content", content);
        reqParams.put("ack_req", String.valueOf(ackReq));

        rspParams = new GroupUpdate$RspParams(this);

        conn = new HttpConnPost(API, VERSION, SECURITY);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }
}
