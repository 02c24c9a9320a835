/*
 * Builds a GET request to "/vote/summary_list" for every vote of one outing, keyed by the outing's
 * object id. It binds a VoteSummaryListRspParams that turns the reply into VoteTasks belonging to
 * obj.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class VoteSummaryList extends HttpApi implements Runnable {

    Outting obj = null;

    public VoteSummaryList(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        API = "/vote/summary_list";
        this.obj = obj;
        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(this.obj.getObjId()));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        rspParams  = new VoteSummaryListRspParams(this);

        conn = new HttpConnGet(API, 1, false);

    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
