/*
 * Posts the ids of assignees with flag 1 as add_ids and those with flag 16 as rm_ids to
 * /task/update_assignees. The reply then updates the status of the added assignees, drops the
 * deleted ones, records timestamps and updates the task in the database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

import org.json.JSONArray;

/**
 * Sends the task's assignee changes: new assignees (status 1) are added, those marked deleted (16)
 * are removed.
 */
public class TaskUpdateAssignees extends HttpApi implements Runnable {

    CommonTask obj;
    /**
     * Captured at construction, so doSync works on the same id list that was sent.
     */
    String addUids = null;

    public TaskUpdateAssignees(CommonTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/task/update_assignees";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
        addUids = obj.getAssigneeIdsByFlag(1);
        reqParams.put("add_ids", addUids);
        reqParams.put("rm_ids", obj.getAssigneeIdsByFlag(16));
        reqParams.put("notify_req", String.valueOf(notifyRequired));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackRequired));

        rspParams = new RspParams();
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {

        public JSONArray timestamp = null;

        @Override
        void doSync() {
            // All assignee and timestamp changes happen under the task's lock, the same monitor
            // TaskGetInfo holds when it rebuilds the assignee set. The database update runs after
            // the lock is released.
            synchronized (obj) {
                if (addUids != null)
                    obj.updateAssigneeStatus("[" + addUids + "]", 1, 2);
                // uid 0 drops every assignee marked deleted
                obj.getAssignee(0);
                if (timestamp != null)
                    setMultipleTS(timestamp, false, "TaskUpdateAssignees", null, obj, null);
            }
            MyApplication.dbHelper.updateTask(obj);
        }
    }
}
