/*
 * Creates a bill task on the server with a POST to /bill/create_task, then folds the reply back
 * into the same BillTask. The constructor copies the task's text, dates, reminder, priority,
 * flag-1 assignee ids and the notify/ack options into reqParams, and chooses the response holder
 * and the connection. The nested RspParams.doSync links the task to the returned id, marks the
 * sent assignees, applies any timestamps and stores the task locally.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.BillTask;

import org.json.JSONArray;

public class BillTaskCreate extends HttpApi implements Runnable {

    BillTask obj = null;
    /**
     * Kept after the constructor so doSync marks exactly the assignees that were sent, not
     * whatever the task holds later.
     */
    String addUids = null;

    public BillTaskCreate(BillTask o, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/bill/create_task";

        obj = o;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("subject", obj.title);
        reqParams.put("description", obj.description);
        reqParams.put("start_date", obj.getStartDateString());
        addUids = obj.getAssigneeIdsByFlag(1);
        reqParams.put("ids", addUids);
        reqParams.put("due_date", obj.getDueDateString());
        reqParams.put("reminder", obj.getReminderName());
        reqParams.put("priority", obj.getPriorityText(false));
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

        public Integer task_id = null;
        public JSONArray timestamp = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            if (task_id != null)
                obj.linkToOuting(task_id);

            // The id string is wrapped in brackets, so a value of 3,5 is passed as [3,5]; when no
            // ids were sent this step is skipped.
            if (addUids != null)
                obj.updateAssigneeStatus("[" + addUids + "]", 1, 2);

            if (timestamp != null)
                setMultipleTS(timestamp, true, "BillTaskCreate", null, obj, null);

            MyApplication.getInstance(). dbHelper.putTask(obj);

        }
    }

}
