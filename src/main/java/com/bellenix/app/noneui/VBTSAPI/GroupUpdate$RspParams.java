/*
 * Applies the timestamps from a /group/update reply to the group and its outing, then saves the
 * group.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class GroupUpdate$RspParams extends CommonRspParams{
    final GroupUpdate owner;
    public JSONArray timestamp = null;

    GroupUpdate$RspParams(GroupUpdate owner) {
        this.owner = owner;
    }

    @Override
    void doSync() {
        synchronized (owner.obj) {
            if (timestamp != null) {
                // The group is passed as grp, so setMultipleTS finds the outing through the
                // group's outingId.
                owner.setMultipleTS(this.timestamp, true, "GroupUpdate", null, null, owner.obj);
            }
        }

        // The group is saved even when the reply has no timestamp.
        MyApplication.getInstance().dbHelper.putActivity(owner.obj);
    }
}
