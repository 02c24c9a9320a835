/*
 * Asks the server to delete one bill of a bill task, then unlinks the local bill. Any totals the
 * reply carries are copied into the task through BillAdd.applyAmounts, timestamps are applied, and
 * the task is saved.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillTask;

import org.json.JSONArray;

/**
 * Deletes a bill; the reply carries the task's new totals, as BillUpdate's does.
 */
public class BillDelete extends HttpApi implements Runnable {

    Bill obj;
    BillTask ta;

    public BillDelete(Bill b, BillTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/bill/delete";

        obj = b;
        ta = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(ta.outingId));
        reqParams.put("task_id", String.valueOf(ta.getObjId()));
        reqParams.put("bill_id", String.valueOf(obj.getObjId()));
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

        public Integer amount_my_outlay = null;
        public Integer amont_total_outlay = null;
        public Integer amount_total_money = null;
        public Integer amount_money_left = null;
        public JSONArray timestamp = null;

        @Override
        void doSync() {
            // Unlinking comes first and does not depend on any reply field.
            obj.unlink();

            // A null field leaves the matching total unchanged.
            BillAdd.applyAmounts(ta, amount_my_outlay, amont_total_outlay, amount_total_money, amount_money_left);

            if (timestamp != null)
                setMultipleTS(timestamp, false, "BillDelete", null, ta, null);

            // Only the task is saved here, unlike BillAdd, which stores bill and task together.
            MyApplication.dbHelper.putTask(ta);
        }
    }
}
