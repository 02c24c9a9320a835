/*
 * Posts a delete request for an Outting by its id, with the notification and acknowledgment flags.
 * The response object updates the Outting's timestamp, calls register on it and removes it from
 * the local database. getRetObj returns the same Outting.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityDelete extends HttpApi implements Runnable {
    Outting obj = null;

    public ActivityDelete(Outting o, boolean notify_req, String notify_content, boolean ack_req){
        API = "/activity/delete";
        obj = o;

        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(obj.getObjId()));
        reqParams.put("notify_req", String.valueOf(notify_req));
        reqParams.put("notify_content", notify_content);
        reqParams.put("ack_req", String.valueOf(ack_req));

        rspParams = new ActivityDeleteRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }


    @Override
    public Object getRetObj() {
        return obj;
    }
}
