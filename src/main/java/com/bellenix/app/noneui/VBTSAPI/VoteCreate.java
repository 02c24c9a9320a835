/*
 * Builds a POST request to "/vote/init" that creates a vote from a VoteTask. The request
 * parameters come from the task's outing id, title, description, dates, reminder, priority, the
 * assignees flagged 1 and the names of its vote items. A VoteCreateRspParams bound to this
 * instance later reads obj and addUids when it applies the reply, so both must stay set after
 * construction.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.task.VoteTask;

public class VoteCreate extends HttpApi implements Runnable {

    VoteTask obj = null;
    /**
     * Comma-joined ids of the assignees flagged 1, kept after sending so the response handler
     * moves exactly these assignees from status 1 to 2.
     */
    String   addUids = null;

    public VoteCreate(VoteTask obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        API = "/vote/init";
        this.obj = obj;
        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(this.obj.outingId));
        reqParams.put("vote_name", this.obj.title);
        reqParams.put("vote_desc", this.obj.description);
        reqParams.put("start_date", this.obj.getStartDateString());
        addUids = this.obj.getAssigneeIdsByFlag(1);
        reqParams.put("ids", addUids);
        reqParams.put("due_date", this.obj.getDueDateString());
        reqParams.put("reminder", this.obj.getReminderName());
        reqParams.put("priority", this.obj.getPriorityText(false));
        // Choices are sent by name only; the ids the server assigns are matched back to the items
        // by name in the response handler.
        for (int i = 0; i < this.obj.voteItems.size(); i++) {
            reqParams.put("vote_choice", this.obj.voteItems.get(i).getName());
        }
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));

        // The response holder keeps a back reference to this request to reach obj and addUids in
        // doSync.
        rspParams = new VoteCreateRspParams(this);

        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
