/*
 * Builds comma-separated lists of checked and unchecked item ids from the current user's items and
 * posts them with the task's ids. The reply only brings timestamps, and the task is saved
 * afterwards.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;

import org.json.JSONArray;

/**
 * Reports which of the current user's items are checked and which are not.
 */
public class CheckListReport extends HttpApi implements Runnable {

    CheckListTask obj;

    public CheckListReport(CheckListTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/checklist/report";

        obj = t;
        setCommonReqParams();

        int me = DataStore.getCurrentUserId();
        String checked = null, unchecked = null;
        for (int i = 0; i < obj.items.size(); i++) {
            CheckItem item = (CheckItem) obj.items.get(i);
            // Items the user does not own are left out of both lists.
            if (!item.hasOwner(me))
                continue;
            String id = String.valueOf(item.getObjId());
            // For example, owned items 4 checked, 7 unchecked and 9 checked give checked "4,9" and
            // unchecked "7".
            if (item.isChecked(me))
                checked = checked == null ? id : checked + "," + id;
            else
                unchecked = unchecked == null ? id : unchecked + "," + id;
        }

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
        // A list with no ids stays null, and null is what goes into the parameter map.
        reqParams.put("checked_ids", checked);
        reqParams.put("unchecked_ids", unchecked);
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

        @Override
        void doSync() {
            if (timestamp != null)
                setMultipleTS(timestamp, false, "CheckListReport", null, obj, null);

            // The task is saved whether or not the reply carried timestamps.
            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
