/*
 * Handles the exit response for the Outting held by ActivityExit. It first applies any returned
 * timestamps. It then calls register() on the Outting and deletes the activity from the local
 * database through dbHelper.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class ActivityExitRspParams extends CommonRspParams {
    final ActivityExit owner;
    
    ActivityExitRspParams(ActivityExit o) {
        super();
        owner = o;
    }
    
    public JSONArray timestamp = null;

    @Override
    void doSync() {
        // A null timestamp means the array was not set, so the timestamp step is skipped and only
        // the local removal runs.
        if (timestamp != null) {
            owner.setMultipleTS(timestamp, true, "ActivityExit", owner.obj, null, null);
        }
        owner.obj.register();
        MyApplication.getInstance();
        MyApplication.dbHelper.deleteActivity(owner.obj);
    }
}
