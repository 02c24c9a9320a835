/*
 * Loads the full detail of a check-in, including every assignee's status, with a GET to
 * /checkin/show, and rewrites the local CheckInTask from it. The request carries the activity id,
 * the check-in id and the local timestamp. Unless the reply sets db_sync to true, doSync locks the
 * task and resets its status when refreshStatus returns 2. It links the task to the returned
 * check-in id, overwrites each descriptive field that is present, rebuilds the assignees and
 * counts from the status array, and refreshes the timestamp. After leaving the lock it saves the
 * task as an activity.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInShow extends HttpApi implements Runnable {

    CheckInTask obj;

    public CheckInShow(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/checkin/show";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("checkin_id", String.valueOf(obj.getObjId()));
        reqParams.put("ts", String.valueOf(obj.getLocalTimeStamp()));

        reqParams.put("notify_req", String.valueOf(notifyRequired));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackRequired));

        rspParams = new RspParams();
        conn = new HttpConnGet(API, 1, false);

    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {

        public Integer checkin_id = null;
        public Integer activity_id = null;
        public String subject = null;
        public String description = null;
        public Integer assigner_id = null;
        public String create_date = null;
        public String start_date = null;
        public String due_date = null;
        public JSONArray status = null;
        public String reminder = null;
        public String priority = null;
        public String location = null;
        public Boolean db_sync = null;
        public Long ts = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            int i;
            JSONObject jo;

            if (db_sync == null || !db_sync) {
                synchronized (obj) {

                    // This check runs first, before any response field is applied.
                    if (obj.refreshStatus() == 2)
                        obj.setStatus(0);

                    // A returned check-in id is passed to linkToOuting rather than only compared
                    // with the local id.
                    if (checkin_id != null)
                        obj.linkToOuting(checkin_id);

                    // A differing activity id is only logged; the local id is kept.
                    if (activity_id != null && obj.outingId != activity_id)
                        Logger.log(Logger.levelWarn, "CheckInReport", String.format("activity_id: %d, but received %d", obj.outingId, activity_id));

                    if (subject != null)
                        obj.title = subject;

                    if (description != null)
                        obj.description = description;

                    if (assigner_id != null)
                        obj.assignerId = assigner_id;

                    if (create_date != null)
                        obj.setCreateDate(create_date);

                    if (start_date != null)
                        obj.setStartDate(start_date);

                    if (due_date != null)
                        obj.setDueDate(due_date);

                    if (reminder != null)
                        obj.setReminderName(reminder, true);

                    if (priority != null)
                        obj.setPriority(priority);

                    if (location != null)
                        obj.location = location;

                    // Only a present status array replaces the assignees; without it, the old
                    // assignees and counts stay as they are.
                    if (status != null) {

                        CheckInAssignee as;

                        // Clearing first drops assignees the server no longer lists, and the done
                        // count restarts at zero.
                        obj.assignees.clear();
                        obj.setDoneSum(0);

                        for (i = 0; i < status.length(); i++) {

                            jo = status.optJSONObject(i);
                            if (jo == null)
                                continue;

                            as = (CheckInAssignee) obj.getActiveAssignee(jo.optInt("uid"));
                            // The fallback asks the task for an assignee for this uid instead of
                            // constructing one directly.
                            if (as == null)
                                as = obj.getCheckInAssignee(jo.optInt("uid"));

                            // Each checked entry adds one to done: two entries with one checked
                            // end with done at 1.
                            if (jo.optBoolean("checked")) {
                                as.setStatusByName("finished");
                                obj.setDoneSum(obj.getDoneSum() + 1);
                            } else
                                as.setStatusByName("ongoing");

                            as.setGeo(jo.optString("location"));
                            as.setCheckinTime(jo.optString("checkin_time"));
                            obj.putAssignee(jo.optInt("uid"), as);

                        }
                        // The needed count is the size of the rebuilt collection, so null entries
                        // skipped above are not counted.
                        obj.setNeedSum(obj.assignees.size());

                    }

                    if (ts != null)
                        obj.refreshTimeStamp(ts, true);
                }

                // Saved outside the lock, and only when db_sync did not stop the update.
                MyApplication.getInstance(). dbHelper.putActivity(obj);

            }

        }

    }

}
