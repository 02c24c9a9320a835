/*
 * Sends a GET to /task/get_info with the task's ids and local timestamp, then merges the reply
 * into the same task object. Unless db_sync is true, doSync works under the task's lock: it copies
 * each non-null header field, replaces the assignee set with the server's list, calls the
 * applyMore hook and refreshes the timestamp. The task is then saved outside the lock.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes a task's header and its assignees' states (any task type; the typed detail requests add
 * their own parts).
 */
public class TaskGetInfo extends HttpApi implements Runnable {

    CommonTask obj;

    public TaskGetInfo(CommonTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/task/get_info";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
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

        public Boolean db_sync = null;
        public Long ts = null;
        public Integer task_id = null;
        public String task_type = null;
        public String subject = null;
        public String description = null;
        public Integer assigner_id = null;
        public String create_date = null;
        public String start_date = null;
        public String due_date = null;
        public String reminder = null;
        public String priority = null;
        public String status = null;
        public String location = null;
        public JSONArray assignees = null;

        /** Applies the parts a typed request adds; runs under the task's lock. */
        void applyMore() {
        }

        @Override
        void doSync() {
            // With db_sync true, nothing is applied, not even ts, and the task is not saved again.
            if (db_sync != null && db_sync)
                return;

            // Locking obj stops these changes from interleaving with other code that also
            // synchronizes on the task, such as TaskUpdateAssignees.
            synchronized (obj) {
                if (task_id != null)
                    obj.linkToOuting(task_id);
                if (task_type != null)
                    obj.setTaskType(task_type);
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
                if (status != null)
                    obj.setStatusName(status);
                if (location != null)
                    obj.location = location;

                // For example, if the local assignees are {3, 5, 9} and the reply lists 3 and 7,
                // then 3 gets its status updated, 7 is created, and 5 and 9 are removed, leaving
                // {3, 7}.
                if (assignees != null) {
                    // the server's list replaces the local one
                    ArrayList<Integer> uids = new ArrayList<Integer>();
                    for (int i = 0; i < assignees.length(); i++) {
                        JSONObject jo = assignees.optJSONObject(i);
                        // Non-object entries are skipped. Through optInt and optString, a missing
                        // uid reads as 0 and a missing status as an empty string.
                        if (jo == null)
                            continue;
                        uids.add(jo.optInt("uid"));
                        obj.getOrCreateAssignee(jo.optInt("uid")).setStatusByName(jo.optString("status"));
                    }
                    // The loop walks backwards because removeAt shifts the later indexes; going
                    // forwards would skip the entry after each removal.
                    for (int i = obj.assignees.size() - 1; i >= 0; i--) {
                        if (!uids.contains(obj.assignees.keyAt(i)))
                            obj.assignees.removeAt(i);
                    }
                }

                // Subclass additions run after the base fields and assignees are applied, but
                // before ts is refreshed.
                applyMore();

                // The timestamp is refreshed last, so it only advances once all the reply data has
                // been applied.
                if (ts != null)
                    obj.refreshTimeStamp(ts, true);
            }

            // The save happens after the lock is released, so the database write does not hold the
            // task's monitor.
            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
