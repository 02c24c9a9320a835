/*
 * Applies a status-change response. It sets the kept status on the Outting, updates the Outting's
 * timestamp and saves it with putActivity.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

class ActivityChangeStateRspParams extends CommonRspParams{
    public JSONArray timestamp = null;
    final ActivityChangeState outer;

    ActivityChangeStateRspParams(ActivityChangeState o){
        outer = o;
    }

    @Override
    void doSync() {
        outer.obj.setStatus(outer.status);

        // With a non-empty timestamp array, the first entry's ts becomes the activity timestamp.
        // Otherwise the local timestamp is only incremented. A bad entry is logged, and neither
        // update happens.
        if (timestamp != null && timestamp.length() > 0){
            try{
                outer.obj.refreshTimeStamp(timestamp.getJSONObject(0).getLong("ts"), true);
            }catch(JSONException e){
                Logger.log(Logger.levelWarn, "ActivityUpdate", "timestamp error: " + timestamp.toString());
            }
        }else{
            outer.obj.incrementTimeStamp();
        }
        MyApplication.getInstance();
        MyApplication.dbHelper.putActivity(outer.obj);
    }
}
