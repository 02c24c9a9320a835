package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.task.CheckListTask;

import org.json.JSONArray;

/**
 * Refreshes a checklist task in full: the TaskGetInfo header and assignees plus its items.
 */
public class CheckListTaskGetFullInfo extends TaskGetInfo {

    public CheckListTaskGetFullInfo(CheckListTask t) {
        super(t, false, null, false);

        API = "/checklist/get_info";
        rspParams = new RspParams();
        conn = new HttpConnGet(API, 1, false);
    }

    class RspParams extends TaskGetInfo.RspParams {

        public JSONArray items = null;

        @Override
        void applyMore() {
            if (items != null)
                CheckListCheckStatus.applyItems((CheckListTask) obj, items);
        }
    }
}
