/*
 * Deletes a check-in on the server with a POST to /checkin/delete that sends only its id and the
 * notify/ack options. On reply, doSync starts a sync, unlinks the task through unlink4, applies
 * any timestamps and then removes the check-in from the local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInTask;

import org.json.JSONArray;

public class CheckInDelete extends HttpApi implements Runnable {

    CheckInTask obj;

    public CheckInDelete(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/checkin/delete";

        obj = t;
        setCommonReqParams();

        reqParams.put("checkin_id", String.valueOf(obj.getObjId()));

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

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            obj.beginSync();

            obj.unlink4();
            if (timestamp != null)
                setMultipleTS(timestamp, false, "CheckInDelete", null, obj, null);


            // Removal comes last, after the unlink and timestamp steps have run on the in-memory
            // task.
            MyApplication.getInstance(). dbHelper.removeCheckIn(obj);

        }
    }

}
