/*
 * Builds a GET request to /activity/role/query for one Outting. It sends the device type and the
 * Outting's local timestamp along with the notify and ack options. ActivityRoleQueryRspParams then
 * updates the current user's access level and the Outting's timestamp.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityRoleQuery extends HttpApi implements Runnable {
    Outting obj;
    
    public ActivityRoleQuery(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/role/query";
        this.obj = obj;
        
        setCommonReqParams();
        
        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        reqParams.put("device", "android");
        // When the response returns db_sync as true, the response handler skips every update.
        reqParams.put("ts", String.valueOf(this.obj.getLocalTimeStamp()));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        
        rspParams = new ActivityRoleQueryRspParams(this);
        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
