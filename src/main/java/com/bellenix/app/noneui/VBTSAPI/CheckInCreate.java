/*
 * Creates a check-in task with a POST to /checkin/create, then folds the reply back into the same
 * CheckInTask. It sends the task's text, dates, reminder, priority and location, with the flag-1
 * assignee ids under assignees_uid. doSync links the task to the returned check-in id, marks the
 * sent assignees, applies timestamps and saves the task as an activity.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInTask;

import org.json.JSONArray;

public class CheckInCreate extends HttpApi implements Runnable {

    CheckInTask obj;
    /**
     * Kept so doSync updates the same assignees that the request listed.
     */
    String addUids = null;


    public CheckInCreate(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/checkin/create";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("subject", obj.title);
        reqParams.put("description", obj.description);
        reqParams.put("start_date", obj.getStartDateString());
        addUids = obj.getAssigneeIdsByFlag(1);
        reqParams.put("assignees_uid", addUids);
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

        public Integer checkin_id = null;
        public JSONArray timestamp = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            if (checkin_id != null)
                obj.linkToOuting(checkin_id);

            // Brackets are added around the id string, so 3,5 becomes [3,5]; with no ids sent this
            // step is skipped.
            if (addUids != null)
                obj.updateAssigneeStatus("[" + addUids + "]", 1, 2);

            if (timestamp != null)
                setMultipleTS(timestamp, true, "CheckInCreate", null, obj, null);


            // The save happens whether or not a check-in id came back.
            MyApplication.getInstance(). dbHelper.putActivity(obj);

        }
    }
}
