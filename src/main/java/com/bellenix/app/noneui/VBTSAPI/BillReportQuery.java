/*
 * doSync writes the report into the task under the task's lock. Totals the reply carries overwrite
 * the local ones, and each object in assignees updates the assignee that getBillAssignee returns
 * for its uid. The task is then saved outside the lock.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.BillAssignee;
import com.bellenix.app.noneui.task.BillTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a bill task's totals and each participant's cost, pay, balance, received and prepay.
 */
public class BillReportQuery extends HttpApi implements Runnable {

    BillTask obj;

    public BillReportQuery(BillTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/bill/report";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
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

        public Integer total_cost = null;
        public Integer total_income = null;
        public Integer total_balance = null;
        public JSONArray assignees = null;

        @Override
        void doSync() {
            synchronized (obj) {
                // A total left null keeps the local value.
                if (total_cost != null)
                    obj.totalCost = total_cost;
                if (total_income != null)
                    obj.totalIncome = total_income;
                if (total_balance != null)
                    obj.totalBalance = total_balance;
                // The null check sits in the loop condition, so a reply without assignees skips
                // the loop but still saves the task.
                for (int i = 0; assignees != null && i < assignees.length(); i++) {
                    JSONObject jo = assignees.optJSONObject(i);
                    if (jo == null)
                        continue;
                    BillAssignee as = obj.getBillAssignee(jo.optInt("uid"));
                    // Unlike the totals, these five fields are always overwritten; a key missing
                    // from the entry writes 0 from optInt.
                    as.cost = jo.optInt("cost");
                    as.balance = jo.optInt("balance");
                    as.received = jo.optInt("received");
                    as.prePay = jo.optInt("prepay");
                    as.pay = jo.optInt("pay");
                }
            }
            // Runs after the lock is released.
            MyApplication.dbHelper.putTask(obj);
        }
    }
}
