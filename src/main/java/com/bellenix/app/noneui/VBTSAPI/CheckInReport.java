/*
 * Reads a check-in's summary with a GET to /checkin/report for the task's activity and check-in
 * id, and copies it onto the local CheckInTask. Unless db_sync is true, doSync holds the task's
 * lock and logs a warning if the returned check-in or activity id differs from the local one. It
 * then overwrites each text, date and count field that is present, refreshes the timestamp and
 * saves the task. Assignees are not touched; the needed and done counts come straight from req_no
 * and checkin_no.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.util.Logger;

public class CheckInReport extends HttpApi implements Runnable {

    CheckInTask obj;

    public CheckInReport(CheckInTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/checkin/report";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("checkin_id", String.valueOf(obj.getObjId()));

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
        public Integer req_no = null;
        public Integer checkin_no = null;
        public Boolean db_sync = null;
        public Long ts = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            if (db_sync == null || !db_sync) {
                synchronized (obj) {

                    // Id mismatches are only logged; the response fields are still applied to this
                    // task.
                    if (checkin_id != null && !obj.matchesId(checkin_id))
                        Logger.log(Logger.levelWarn, "CheckInReport", String.format("check_in id: %d, but received %d", obj.getObjId(), checkin_id));

                    if (activity_id != null && obj.outingId != activity_id)
                        Logger.log(Logger.levelWarn, "CheckInReport", String.format("activity_id: %d, but received %d", obj.outingId, activity_id));

                    if (subject != null)
                        obj.title = subject;

                    if (description != null)
                        obj.description = description;

                    if (assigner_id != null)
                        obj.assignerId = assigner_id;

                    // Dates arrive as strings and are handed as strings to the task's setters.
                    if (create_date != null)
                        obj.setCreateDate(create_date);

                    if (start_date != null)
                        obj.setStartDate(start_date);

                    if (due_date != null)
                        obj.setDueDate(due_date);

                    // Server counts replace the local ones, so req_no 5 and checkin_no 2 leave 5
                    // needed and 2 done.
                    if (req_no != null)
                        obj.setNeedSum(req_no);

                    if (checkin_no != null)
                        obj.setDoneSum(checkin_no);

                    if (ts != null)
                        obj.refreshTimeStamp(ts, false);

                    // The save runs inside the lock, so it stores the state just written.
                    MyApplication.getInstance(). dbHelper.putActivity(obj);

                }
            }

        }

    }

}
