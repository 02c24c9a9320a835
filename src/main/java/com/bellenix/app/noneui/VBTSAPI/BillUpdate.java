/*
 * Updates an existing bill on the server with a POST to /bill/update, then writes the server's
 * totals into the task the bill belongs to. The constructor reads payer, type, shares, amount,
 * time and place from the bill and the activity id from the task, so the task must not be null.
 * RspParams.doSync opens a sync on the task, applies the current user's outlay and the three task
 * totals, applies timestamps, and saves bill and task together.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillAssignee;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;

public class BillUpdate extends HttpApi implements Runnable {

    Bill obj;
    /**
     * The task that owns the bill; it receives the response totals, while getRetObj returns the
     * bill.
     */
    BillTask ta = null;

    public BillUpdate(Bill b, BillTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {

        API = "/bill/update";

        obj = b;
        ta = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(ta.outingId));

        reqParams.put("bill_id", String.valueOf(obj.getObjId()));
        reqParams.put("payer_uid", String.valueOf(obj.payerUid));
        reqParams.put("bill_type", obj.getBillTypeName());
        reqParams.put("ids", obj.getShareUids());
        reqParams.put("undertakers", obj.getSharesJson());
        reqParams.put("bill_desc", obj.description);
        reqParams.put("money", String.valueOf(obj.amount));
        reqParams.put("time", obj.formatTime(false));
        reqParams.put("place", obj.place);
        reqParams.put("bill_picture_url", "url");
        picObj = obj;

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

        public Integer bill_id = null;
        public Integer amount_my_outlay = null;
        public Integer amont_total_outlay = null;
        public Integer amount_total_money = null;
        public Integer amount_money_left = null;
        public JSONArray timestamp = null;

        RspParams() {
            super();
        }

        @Override
        void doSync() {

            // beginSync is called before any task field is changed.
            ta.beginSync();

            if (bill_id != null) {
                // the returned bill_id is not applied
            }

            // The outlay goes to the current user's own assignee entry; if that user is not an
            // active assignee, the value is dropped and only a warning is logged.
            if (amount_my_outlay != null) {
                BillAssignee as =
                        (BillAssignee) ta.getActiveAssignee(DataStore.getCurrentUserId());
                if (as != null)
                    as.cost = amount_my_outlay;
                else
                    Logger.log(Logger.levelWarn, "BillUpdate", "myself not in the task");
            }
            // Task-wide totals overwrite the local values outright; a field missing from the reply
            // leaves the old value in place.
            if (amont_total_outlay != null) {
                ta.totalCost = amont_total_outlay;
            }
            if (amount_total_money != null) {
                ta.totalIncome = amount_total_money;
            }
            if (amount_money_left != null) {
                ta.totalBalance = amount_money_left;
            }
            if (timestamp != null)
                setMultipleTS(timestamp, false, "BillUpdate", null, ta, null);

            // Bill and task are written in one call, after all response fields have been applied.
            MyApplication.getInstance(). dbHelper.putBillWithTask(obj, ta);

        }
    }

}
