/*
 * On a delete response, applies the returned timestamps to the Outting, or increments its local
 * timestamp when there are none. It then calls register on the Outting and deletes it from the
 * database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class ActivityDeleteRspParams extends CommonRspParams{
    public JSONArray timestamp = null;
    final ActivityDelete outer;

    ActivityDeleteRspParams(ActivityDelete o){
        outer = o;
    }

    @Override
    void doSync() {
        if (timestamp != null){
            outer.setMultipleTS(timestamp, true, "ActivityDelete", outer.obj, null, null);
        }else{
            outer.obj.incrementTimeStamp();
        }
        outer.obj.register();
        MyApplication.getInstance();
        MyApplication.dbHelper.deleteActivity(outer.obj);
    }
}
