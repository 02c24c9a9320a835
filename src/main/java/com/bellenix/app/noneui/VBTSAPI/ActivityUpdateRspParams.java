/*
 * Applies an update response. If timestamps came back, they are applied to the Outting; otherwise
 * the Outting is refreshed. In both cases its members are then reloaded from the local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class ActivityUpdateRspParams extends CommonRspParams {
    final ActivityUpdate owner;
    
    ActivityUpdateRspParams(ActivityUpdate o) {
        super();
        owner= o;
    }
    
    public JSONArray timestamp = null;

    @Override
    void doSync() {
        if (timestamp != null) {
            owner.setMultipleTS(timestamp, true, "ActivityUpdate", owner.obj, null, null);
        } else {
            // refresh() runs only when no timestamps were returned.
            owner.obj.refresh();
        }
        MyApplication.getInstance();
        MyApplication.dbHelper.loadActivityMembers(owner.obj);
    }
}
