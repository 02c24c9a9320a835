/*
 * Requests a bill task's bills with a GET. doSync turns each returned JSON bill into a Bill under
 * the task, with its shares, server id and pictures. The whole update runs while holding the
 * task's monitor, and the task is saved afterwards.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillShare;
import com.bellenix.app.noneui.task.BillTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches every bill of a bill task and rebuilds the task's bills from them.
 */
public class BillListAll extends HttpApi implements Runnable {

    BillTask obj;

    public BillListAll(BillTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/bill/list";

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

        public JSONArray bills = null;

        @Override
        void doSync() {
            // A reply without a bills array changes nothing and saves nothing.
            if (bills == null)
                return;

            // Holding the task's lock keeps other code that synchronizes on it from seeing a
            // half-updated task.
            synchronized (obj) {
                obj.recalcTotals();
                for (int i = 0; i < bills.length(); i++) {
                    JSONObject jo = bills.optJSONObject(i);
                    // Entries that are not objects are skipped; missing keys fall back to optInt's
                    // 0 and optString's empty string.
                    if (jo == null)
                        continue;
                    int biller = jo.optInt("biller_uid");
                    obj.getBillAssignee(biller);
                    Bill bill = new Bill(obj, biller);
                    bill.payerUid = jo.optInt("payer_uid");
                    bill.setBillType(jo.optString("bill_type", null));
                    bill.description = jo.optString("bill_desc");
                    bill.amount = jo.optInt("money");
                    if (jo.has("time"))
                        bill.setTime(jo.optString("time"));
                    bill.place = jo.optString("place");
                    if (jo.has("create_time"))
                        bill.setCreateTime(jo.optString("create_time"));
                    JSONArray shares = jo.optJSONArray("undertakers");
                    for (int j = 0; shares != null && j < shares.length(); j++) {
                        JSONObject sj = shares.optJSONObject(j);
                        BillShare share = new BillShare(bill);
                        // A share missing its count defaults to 1, while a missing money amount
                        // defaults to 0.
                        share.share = sj.optInt("share", 1);
                        share.money = sj.optInt("money");
                        bill.putShare(sj.optInt("uid"), share);
                    }
                    // The bill is linked to its server id only after its fields and shares are
                    // set.
                    bill.link(jo.optInt("bill_id"));
                    JSONArray pics = jo.optJSONArray("bill_picture_url");
                    // Each URL in bill_picture_url goes to setPicUrlAndDownload; a bill without
                    // that array gets no pictures.
                    for (int j = 0; pics != null && j < pics.length(); j++)
                        bill.setPicUrlAndDownload(pics.optString(j), true);
                }
            }
            // Saved outside the lock, after every bill has been applied.
            MyApplication.dbHelper.putTask(obj);
        }
    }
}
