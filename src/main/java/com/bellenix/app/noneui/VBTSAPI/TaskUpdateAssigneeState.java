/*
 * Posts the current user's assignee status for the task to /task/update_assignee_state. doSync
 * records any returned timestamps and writes the task to the database with updateTask.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.CommonTask;

import org.json.JSONArray;

/**
 * Reports the current user's own assignee state (e.g. "assigned" after accepting the task).
 */
public class TaskUpdateAssigneeState extends HttpApi implements Runnable {

    CommonTask obj;

    public TaskUpdateAssigneeState(CommonTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/task/update_assignee_state";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
        // Looks up the current user's active assignee entry. If there is none, the status
        // parameter is left out and only the ids and flags are sent.
        Assignee me = obj.getActiveAssignee(DataStore.getCurrentUserId());
        if (me != null)
            reqParams.put("status", me.getStatusName());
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
            if (timestamp != null)
                setMultipleTS(timestamp, false, "TaskUpdateAssigneeState", null, obj, null);
            // The status that was sent came from the local assignee, so from the reply only the
            // timestamps are applied before the update.
            MyApplication.dbHelper.updateTask(obj);
        }
    }
}
