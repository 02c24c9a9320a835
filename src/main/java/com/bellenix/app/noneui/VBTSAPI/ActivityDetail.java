/*
 * Fetches an activity's details with a GET carrying its id, its local timestamp as ts and the
 * notification flags. The response object copies the returned fields into this Outting, which
 * getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityDetail extends HttpApi implements Runnable {
    Outting obj = null;

    public ActivityDetail(Outting o, boolean notify_req, String notify_content, boolean ack_req){
        API = "/activity/detail";
        obj = o;

        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(obj.getObjId()));
        reqParams.put("ts", String.valueOf(obj.getLocalTimeStamp()));
        reqParams.put("notify_req", String.valueOf(notify_req));
        reqParams.put("notify_content", notify_content);
        reqParams.put("ack_req", String.valueOf(ack_req));

        rspParams = new ActivityDetailRspParams(this);
        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj(){
        return obj;
    }
}
