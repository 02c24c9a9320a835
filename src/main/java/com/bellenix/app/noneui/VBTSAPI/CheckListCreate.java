/*
 * Posts a new checklist task with its header fields, the assignees flagged 1 and its items as a
 * JSON array. doSync links the task to the server's task id and gives unnumbered items their ids
 * by name. It also calls updateAssigneeStatus with 1 and 2 for the uids it sent, applies
 * timestamps and saves the task.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a checklist task with its items; each item carries the uids of its owners.
 */
public class CheckListCreate extends HttpApi implements Runnable {

    CheckListTask obj;
    /**
     * Keeps the uids that were sent, so doSync updates the same assignees the request named; it
     * stays null when getAssigneeIdsByFlag returns null.
     */
    String addUids = null;

    public CheckListCreate(CheckListTask t, boolean notifyRequired, String notifyContent, boolean ackRequired) {
        API = "/checklist/create";

        obj = t;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("subject", obj.title);
        reqParams.put("description", obj.description);
        reqParams.put("start_date", obj.getStartDateString());
        reqParams.put("due_date", obj.getDueDateString());
        reqParams.put("reminder", obj.getReminderName());
        reqParams.put("priority", obj.getPriorityText(false));
        addUids = obj.getAssigneeIdsByFlag(1);
        reqParams.put("ids", addUids);
        // [{"item_name":"Tent","ids":[3,5]}]
        String items = "";
        // For Tent with owners 3,5 and Stove with none, this builds
        // [{"item_name":"Tent","ids":[3,5]},{"item_name":"Stove","ids":[]}]. JSONObject.quote adds
        // the quotes and escapes the name.
        for (int i = 0; i < obj.items.size(); i++) {
            CheckItem item = (CheckItem) obj.items.get(i);
            String ids = item.getAllOwnerIds();
            items += (i == 0 ? "" : ",") + "{\"item_name\":" + JSONObject.quote(item.getName())
                    + ",\"ids\":[" + (ids == null ? "" : ids) + "]}";
        }
        reqParams.put("items", "[" + items + "]");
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

    /**
     * Gives the server's ids to the items still without one, matching them by name.
     */
    static void applyItemIds(CheckListTask task, JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject jo = items.optJSONObject(i);
            if (jo == null)
                continue;
            CheckItem item = task.findItemByName(jo.optString("item_name"));
            // Only items still at id 0 take an id, so an item that already has one is never
            // overwritten; when two items share a name, findItemByName decides which one gets it.
            if (item != null && item.getObjId() == 0)
                item.setObjId(jo.optInt("item_id"));
        }
    }

    class RspParams extends CommonRspParams {

        public Integer task_id = null;
        public JSONArray items = null;
        public JSONArray timestamp = null;

        @Override
        void doSync() {
            if (task_id != null)
                obj.linkToOuting(task_id);

            if (items != null)
                applyItemIds(obj, items);

            // The comma-separated uids are wrapped in brackets to form a JSON array.
            if (addUids != null)
                obj.updateAssigneeStatus("[" + addUids + "]", 1, 2);

            if (timestamp != null)
                setMultipleTS(timestamp, true, "CheckListCreate", null, obj, null);

            MyApplication.dbHelper.saveTask(obj);
        }
    }
}
