/*
 * Fetches every assignee's check-in state with a GET to /checkin/get_status, sending uids "all"
 * and the task's local timestamp. Unless the reply sets db_sync to true, doSync rebuilds the done
 * and needed counts from the status array. It updates or creates one assignee per entry with its
 * state, location and check-in time, then refreshes the timestamp and saves the task. The updates
 * run under a lock on the task.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInGetStatus extends HttpApi implements Runnable {

    CheckInTask obj;

    public CheckInGetStatus(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/checkin/get_status";

        obj = t;
        setCommonReqParams();

        reqParams.put("checkin_id", String.valueOf(obj.getObjId()));
        reqParams.put("uids", "all");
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

        public JSONArray status = null;
        public Boolean db_sync = null;
        public Long ts = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {
            int i;
            JSONObject jo;

            // A true db_sync skips the whole update; a missing flag is treated as false.
            if (db_sync == null || !db_sync) {

                synchronized (obj) {
                    if (status != null) {

                        // Counts are recomputed from scratch: three entries with two checked leave
                        // need at 3 and done at 2.
                        obj.setDoneSum(0);
                        obj.setNeedSum(status.length());

                        for (i = 0; i < status.length(); i++) {

                            jo = status.optJSONObject(i);
                            if (jo == null)
                                continue;

                            CheckInAssignee as = (CheckInAssignee) obj.getActiveAssignee(jo.optInt("uid"));
                            // A uid with no active entry gets a fresh assignee, which putAssignee
                            // below stores on the task.
                            if (as == null)
                                as = new CheckInAssignee(obj, jo.optInt("uid"));

                            if (jo.optBoolean("checked")) {
                                as.setStatusByName("finished");
                                obj.setDoneSum(obj.getDoneSum() + 1);
                            } else
                                as.setStatusByName("ongoing");

                            // A missing location or time is read as an empty string and is still
                            // written over the stored value.
                            as.setGeo(jo.optString("location"));
                            as.setCheckinTime(jo.optString("checkin_time"));
                            obj.putAssignee(jo.optInt("uid"), as);

                        }

                    }

                    if (ts != null)
                        obj.refreshTimeStamp(ts, true);
                }

                // The save runs outside the lock, and only when the update above ran.
                MyApplication.getInstance(). dbHelper.putActivity(obj);
            }

        }

    }
}
