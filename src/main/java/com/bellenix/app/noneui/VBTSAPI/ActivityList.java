/*
 * Builds a GET request to /activity/list that carries only the common parameters and the notify
 * and ack options. The response is merged into Outting objects and the local database by
 * ActivityListRspParams.
 */
package com.bellenix.app.noneui.VBTSAPI;

public class ActivityList extends HttpApi implements Runnable {

    public ActivityList(boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/list";
        
        setCommonReqParams();
        
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        
        rspParams = new ActivityListRspParams(this);
        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        // Results go into Outting instances and the database, not back to the caller, so there is
        // nothing to return.
        return null;
    }

}
