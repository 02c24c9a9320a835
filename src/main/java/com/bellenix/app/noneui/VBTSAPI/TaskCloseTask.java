/*
 * Sends "/task/update_task" to mark one task closed, passing the notify and ack flags and the
 * notify text. When handling the reply, it applies any returned timestamps to the task and then
 * saves the task to the database; the same task is returned by getRetObj.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CommonTask;

import org.json.JSONArray;

public class TaskCloseTask extends HttpApi implements Runnable {
    CommonTask obj;

    public TaskCloseTask(CommonTask task, boolean notify, String notifyContent, boolean ack) {
        this.API = "/task/update_task";
        this.obj = task;
        setCommonReqParams();
        this.reqParams.put("activity_id", String.valueOf(this.obj.outingId));
        this.reqParams.put("task_id", String.valueOf(this.obj.getObjId()));
        this.reqParams.put("status", "closed");
        this.reqParams.put("notify_req", String.valueOf(notify));
        this.reqParams.put("notify_content", notifyContent);
        this.reqParams.put("ack_req", String.valueOf(ack));
        this.rspParams = new RspParams();
        this.conn = new HttpConnPost(this.API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return this.obj;
    }

    class RspParams extends CommonRspParams {
        public JSONArray timestamp = null;

        @Override
        void doSync() {
            // Timestamps are applied only when the response carried an array, but the task is
            // written to the database either way.
            if (timestamp != null) {
                TaskCloseTask.this.setMultipleTS(timestamp, true, "TaskCloseTask", null, obj, null);
            }
            MyApplication.getInstance();
            MyApplication.dbHelper.updateTask(obj);
        }
    }
}
