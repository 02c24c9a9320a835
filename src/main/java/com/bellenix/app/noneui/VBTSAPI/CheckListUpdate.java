/*
 * Builds a POST to /checklist/update from the checklist task's header fields, its item diff (new
 * items, saved items, removed ids) and the notify and ack flags. RspParams then applies the
 * server's reply to that same task object. The reply's items array goes to
 * CheckListCreate.applyItemIds and its timestamp array goes to setMultipleTS, each only when
 * present. Whenever doSync runs, the task is saved to the local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckListTask;

import org.json.JSONArray;

/**
 * Sends an edited checklist: new, kept and removed items as found by CheckListTask.compareWith,
 * which the caller runs first.
 */
public class CheckListUpdate extends HttpApi implements Runnable {

    /**
     * The constructor reads this task to build the request and doSync later changes it, so callers
     * get this same instance back from getRetObj.
     */
    CheckListTask obj;

    public CheckListUpdate(CheckListTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/checklist/update";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("task_id", String.valueOf(obj.getObjId()));
        reqParams.put("subject", obj.title);
        reqParams.put("description", obj.description);
        reqParams.put("due_date", obj.getDueDateString());
        reqParams.put("reminder", obj.getReminderName());
        reqParams.put("priority", obj.getPriorityText(false));
        reqParams.put("new_items", obj.getNewItemsJson());
        reqParams.put("saved_items", obj.getSavedItemsJson());
        reqParams.put("removed_ids", obj.getRemovedIds());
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

        public JSONArray items = null;
        public JSONArray timestamp = null;

        @Override
        void doSync() {
            if (items != null)
                CheckListCreate.applyItemIds(obj, items);

            if (timestamp != null)
                setMultipleTS(timestamp, false, "CheckListUpdate", null, obj, null);

            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
