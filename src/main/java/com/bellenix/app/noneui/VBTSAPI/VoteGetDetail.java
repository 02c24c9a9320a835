/*
 * Builds a GET request to "/vote/get_detail" for one vote of an outing. It sends the task's vote
 * id and local timestamp and binds a VoteGetDetailRspParams so the reply is written back into obj.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.task.VoteTask;

public class VoteGetDetail extends HttpApi implements Runnable {

    VoteTask obj = null;

    public VoteGetDetail(VoteTask obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        API = "/vote/get_detail";
        this.obj = obj;
        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(this.obj.outingId));
        reqParams.put("vote_id", String.valueOf(this.obj.getVoteId()));
        // If the reply comes back with db_sync true, doSync returns at once and leaves the task
        // and the database untouched.
        reqParams.put("ts", String.valueOf(this.obj.getLocalTimeStamp()));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        rspParams = new VoteGetDetailRspParams(this);

        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
