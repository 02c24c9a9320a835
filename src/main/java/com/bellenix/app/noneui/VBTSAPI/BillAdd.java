/*
 * Posts a new bill for a bill task. In doSync, the server's bill id is linked to the local bill,
 * the totals and timestamps in the reply are applied, and the bill and task are stored together.
 * applyAmounts is shared with BillDelete, so both follow the same rule: a field missing from the
 * reply leaves the local value unchanged.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillAssignee;
import com.bellenix.app.noneui.task.BillTask;

import org.json.JSONArray;

/**
 * Adds a new bill to a bill task; the parameters and the reply are those of BillUpdate, with the
 * task id instead of a bill id.
 */
public class BillAdd extends HttpApi implements Runnable {

    Bill obj;
    BillTask ta;

    public BillAdd(Bill b, BillTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/bill/add";

        obj = b;
        ta = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(ta.outingId));
        reqParams.put("task_id", String.valueOf(ta.getObjId()));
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

        // Every reply field starts as null, and doSync only acts on the fields that were set.
        rspParams = new RspParams();
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    /** Applies the task totals and my own outlay that bill replies carry. */
    static void applyAmounts(BillTask ta, Integer myOutlay, Integer totalOutlay, Integer totalMoney, Integer moneyLeft) {
        // Only the current user's assignee entry receives my outlay; if that user has no active
        // assignee in the task, the value is dropped.
        if (myOutlay != null) {
            BillAssignee as = (BillAssignee) ta.getActiveAssignee(DataStore.getCurrentUserId());
            if (as != null)
                as.cost = myOutlay;
        }
        // Each total is written only when it is non-null, so a partial reply never zeroes a known
        // total.
        if (totalOutlay != null)
            ta.totalCost = totalOutlay;
        if (totalMoney != null)
            ta.totalIncome = totalMoney;
        if (moneyLeft != null)
            ta.totalBalance = moneyLeft;
    }

    class RspParams extends CommonRspParams {

        public Integer bill_id = null;
        public Integer amount_my_outlay = null;
        public Integer amont_total_outlay = null;
        public Integer amount_total_money = null;
        public Integer amount_money_left = null;
        public JSONArray timestamp = null;

        @Override
        void doSync() {
            // A bill_id gives the local bill its server id; without one, link is not called.
            if (bill_id != null)
                obj.link(bill_id);

            applyAmounts(ta, amount_my_outlay, amont_total_outlay, amount_total_money, amount_money_left);

            if (timestamp != null)
                setMultipleTS(timestamp, false, "BillAdd", null, ta, null);

            // Bill and task are stored after the amounts and timestamps are applied, so the saved
            // task holds the updated totals.
            MyApplication.dbHelper.putBillWithTask(obj, ta);
        }
    }
}
