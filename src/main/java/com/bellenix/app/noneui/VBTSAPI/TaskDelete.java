/*
 * Posts the task's outing id and task id with the notify and ack flags to /task/delete_task. When
 * the reply is applied, any timestamp array is recorded first, then the task is unlinked and
 * deleted from the local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

import org.json.JSONArray;

/**
 * Deletes a task of any type; the local copy is unlinked and removed once the server agrees.
 */
public class TaskDelete extends HttpApi implements Runnable {

    CommonTask obj;

    public TaskDelete(CommonTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/task/delete_task";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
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
            // This runs before unlink4 and deleteTask, so setMultipleTS is handed the task while
            // it is still linked.
            if (timestamp != null)
                setMultipleTS(timestamp, false, "TaskDelete", null, obj, null);

            obj.unlink4();
            MyApplication.dbHelper.deleteTask(obj);
        }
    }
}
