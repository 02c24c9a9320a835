/*
 * Applies a role query response to the Outting of ActivityRoleQuery. While holding the Outting's
 * lock, it maps the returned role onto the current user's Member access and refreshes the
 * timestamp, unless db_sync is true. After the lock is released, it reloads the members from the
 * local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.util.Logger;

class ActivityRoleQueryRspParams extends CommonRspParams {
    final ActivityRoleQuery owner;
    
    ActivityRoleQueryRspParams(ActivityRoleQuery o) {
        super();
        owner = o;
    }
    
    /**
     * All three fields start as null, and each is applied only when set.
     */
    public Integer role = null;
    public Boolean db_sync = null;
    public Long ts      = null;

    @Override
    void doSync() {
        synchronized (owner.obj) {
            // This return leaves the whole method, so the member reload below is skipped as well.
            if (db_sync != null && db_sync) {
                return;
            }
                
            // A role of 3 or null leaves access as it is. If the current user is not a member, the
            // method only logs.
            if (role != null && role != 3) {
                Member m = owner.obj.people.getMember(DataStore.getCurrentUserId());
                if (m == null) {
                    Logger.log(Logger.logTag, "ActivityRoleQuery", 
                            "doSync() failed to set role, not a member");
                } else {
                    // map the server role to the member's access level
                    switch(role) {
                    // For example, role 1 sets access to 2, role 2 sets access to 1, and any other
                    // value leaves access unchanged.
                    case 1:
                        m.access = 2;
                        break;
                    case 2:
                        m.access = 1;
                        break;
                    default:
                        break;
                    }
                }
            }
            
            if (ts != null) {
                owner.obj.refreshTimeStamp(ts, false);
            }
        }
        // This runs outside the synchronized block, so the Outting's lock is not held during the
        // database load.
        MyApplication.getInstance();
        MyApplication.dbHelper.loadActivityMembers(owner.obj);
    }
}
