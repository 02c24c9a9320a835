/*
 * Sends the task's local timestamp with a GET. Unless db_sync comes back true, doSync rebuilds the
 * items and adopts the new timestamp under the task's lock, then saves. applyItems, shared with
 * CheckListTaskGetFullInfo, updates or creates each listed item, marks its uids, then deletes
 * local items the server did not list.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches every item of a checklist with who has checked it and who has not.
 */
public class CheckListCheckStatus extends HttpApi implements Runnable {

    CheckListTask obj;

    public CheckListCheckStatus(CheckListTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/checklist/get_status";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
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

    /**
     * Replaces the task's items by the server's list of {item_id, item_name, checked_uids,
     * unchecked_uids}.
     */
    static void applyItems(CheckListTask task, JSONArray items) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject jo = items.optJSONObject(i);
            if (jo == null)
                continue;
            // ids records every listed item id, including new ones, so the deletion pass below
            // keeps those items.
            ids.add(jo.optInt("item_id"));
            CheckItem item = task.findItemById(jo.optInt("item_id"));
            // An unknown id creates a new item with the server's name and id; a known item only
            // has its name updated, with false passed to setName.
            if (item == null) {
                item = new CheckItem(task, jo.optString("item_name"));
                item.setObjId(jo.optInt("item_id"));
            } else {
                item.setName(jo.optString("item_name"), false);
            }
            // Checked uids are handled first and unchecked ones second, so a uid in both lists
            // ends up unchecked. Each uid is added as an owner before its state is set.
            for (boolean checked : new boolean[] { true, false }) {
                JSONArray uids = jo.optJSONArray(checked ? "checked_uids" : "unchecked_uids");
                for (int j = 0; uids != null && j < uids.length(); j++) {
                    item.addOwner(uids.optInt(j));
                    item.setOwner(uids.optInt(j), checked);
                }
            }
        }
        // If item.delete removes the item from task.items, walking backward means the next index
        // is not skipped.
        for (int i = task.items.size() - 1; i >= 0; i--) {
            CheckItem item = (CheckItem) task.items.get(i);
            if (!ids.contains(item.getObjId()))
                item.delete();
        }
    }

    class RspParams extends CommonRspParams {

        public Boolean db_sync = null;
        public Long ts = null;
        public JSONArray items = null;

        @Override
        void doSync() {
            // A true db_sync ends doSync before anything is changed or saved.
            if (db_sync != null && db_sync)
                return;

            synchronized (obj) {
                if (items != null)
                    applyItems(obj, items);
                if (ts != null)
                    obj.refreshTimeStamp(ts, true);
            }
            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
