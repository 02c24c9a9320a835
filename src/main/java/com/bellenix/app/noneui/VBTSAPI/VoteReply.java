/*
 * Builds a POST request to "/vote/reply" that carries the current user's choices and comment for
 * one vote. The user's VoteOption is looked up among the task's active assignees, and its voters
 * list holds the chosen VoteItems. Each chosen item's id is sent as vote_choice_id. If the user is
 * not an active assignee, only a warning is logged and the request goes out without choices or
 * comment.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteOption;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.Logger;

public class VoteReply extends HttpApi implements Runnable {

    VoteTask obj = null;

    public VoteReply(VoteTask obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        API = "/vote/reply";
        this.obj = obj;
        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(this.obj.outingId));
        reqParams.put("vote_id", String.valueOf(this.obj.getVoteId()));
        VoteOption me = (VoteOption) this.obj.getActiveAssignee(DataStore.getCurrentUserId());
        if (me != null) {
            for (int i = 0; i < me.voters.size(); i++) {
                // Entries of voters are cast to VoteItem here, so the list must hold only items.
                VoteItem item = (VoteItem) me.voters.get(i);
                reqParams.put("vote_choice_id", String.valueOf(item.getObjId()));
            }
            reqParams.put("vote_comments", me.getComment());
        }else {
            Logger.log(Logger.levelWarn, "VoteReply", "I am not in the voteTask.");
        }
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));

        rspParams = new VoteReplyRspParams(this);

        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
