/*
 * Posts a new task's header, its flag-1 assignee ids and the notify and ack flags to
 * /task/create_task. The reply is applied to the same task: linkToOuting gets the returned
 * task_id, updateAssigneeStatus runs on the ids that were sent, timestamps are recorded, and the
 * task is saved locally.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

import org.json.JSONArray;

/**
 * Creates a common (reminder) task, as BillTaskCreate does for bill tasks.
 */
public class TaskCreate extends HttpApi implements Runnable {

    CommonTask obj;
    /**
     * This keeps the ids from the constructor, so doSync updates exactly the assignees that were
     * sent, even if the task's flags change before the reply arrives.
     */
    String addUids = null;

    public TaskCreate(CommonTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/task/create_task";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_type", obj.getTaskTypeText(false));
        reqParams.put("subject", obj.title);
        reqParams.put("description", obj.description);
        reqParams.put("start_date", obj.getStartDateString());
        // Selects the assignees with flag 1. doSync wraps the same string in square brackets
        // before passing it to updateAssigneeStatus.
        addUids = obj.getAssigneeIdsByFlag(1);
        reqParams.put("ids", addUids);
        reqParams.put("due_date", obj.getDueDateString());
        reqParams.put("reminder", obj.getReminderName());
        reqParams.put("priority", obj.getPriorityText(false));
        reqParams.put("location", obj.location);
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

        @Override
        void doSync() {
            if (task_id != null)
                obj.linkToOuting(task_id);

            if (addUids != null)
                obj.updateAssigneeStatus("[" + addUids + "]", 1, 2);

            if (timestamp != null)
                setMultipleTS(timestamp, true, "TaskCreate", null, obj, null);

            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
