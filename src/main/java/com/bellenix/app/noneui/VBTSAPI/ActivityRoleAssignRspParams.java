package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class ActivityRoleAssignRspParams extends CommonRspParams {
    final ActivityRoleAssign owner;
    
    ActivityRoleAssignRspParams(ActivityRoleAssign o) {
        super();
        owner = o;
    }
    
    public String failure_uid = null;
    public JSONArray timestamp = null;

    @Override
    void doSync() {
        // The whole sync holds the activity lock, so the refresh, the timestamp update and the
        // clearing of the sent admin changes appear as one step to other code locking on it.
        synchronized (owner.obj) {
            owner.obj.refresh();
            
            if (failure_uid != null) {
            }

            if (timestamp != null) {
                owner.setMultipleTS(timestamp, false, "ActivityRoleAssign", owner.obj, null, null);
            }
            owner.obj.people.clearAddAdminIds();
            owner.obj.people.clearRemoveAdminIds();
            MyApplication.getInstance();
            MyApplication.dbHelper.loadActivityMembers(owner.obj);
        }
    }
}
