/*
 * Builds an /activity/exit request for one Outting. The constructor copies the activity id and the
 * notify and ack options into reqParams as strings. It then attaches an ActivityExitRspParams that
 * points back to this object and sets up an HttpConnPost. getRetObj hands back the same Outting.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityExit extends HttpApi implements Runnable {
    Outting obj;
    
    public ActivityExit(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/exit";
        conn = new HttpConnPost(API, 1, false);
        
        this.obj = obj;
        setCommonReqParams();
        
        // The id is turned into a string here, so changing the Outting's id later does not alter
        // this request.
        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        
        rspParams = new ActivityExitRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
