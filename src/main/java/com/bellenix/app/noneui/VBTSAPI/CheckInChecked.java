/*
 * Records that the current user has checked in, via a POST to /checkin/checked that carries the
 * check-in id and, when available, the user's own location. On reply, doSync raises the done count
 * by one, marks the check-in while holding a lock on the task, stores the server's check-in time
 * on the user's assignee entry, applies timestamps and saves the task.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;

import org.json.JSONArray;

public class CheckInChecked extends HttpApi implements Runnable {

    CheckInTask obj;

    public CheckInChecked(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/checkin/checked";

        obj = t;
        setCommonReqParams();

        reqParams.put("checkin_id", String.valueOf(obj.getObjId()));

        // send my own location
        CheckInAssignee as = (CheckInAssignee) obj.getActiveAssignee(DataStore.getCurrentUserId());
        // A user who is not among the active assignees sends no location field at all.
        if (as != null)
            reqParams.put("location", as.getGeo());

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

        public String checkin_time = null;
        public JSONArray timestamp = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            obj.beginSync();

            // The count rises by one per successful call, so 2 done becomes 3; it is not
            // recomputed from the assignee list.
            obj.setDoneSum(obj.getDoneSum() + 1);
            synchronized (obj) {
                obj.checkIn();
            }
            if (checkin_time != null) {
                // The server's time string replaces any local one, and only on the current user's
                // entry.
                CheckInAssignee a = (CheckInAssignee) obj.getActiveAssignee(DataStore.getCurrentUserId());
                if (a != null)
                    a.setCheckinTime(checkin_time);
            }

            if (timestamp != null)
                setMultipleTS(timestamp, false, "CheckInChecked", null, obj, null);

            MyApplication.getInstance(). dbHelper.putActivity(obj);

        }
    }

}
