/*
 * Applies a reply response to the Outting of ActivityReply. The path taken depends on whether a
 * decision was made.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class ActivityReplyRspParams extends CommonRspParams {
    final ActivityReply owner;
    
    ActivityReplyRspParams(ActivityReply o) {
        super();
        owner = o;
    }
    
    public JSONArray timestamp = null;

    @Override
    void doSync() {

        // With any decision other than none, the activity is registered and then deleted from the
        // local database.
        if(!owner.obj.isDecisionNone()) {
            // remove the item
            owner.obj.register();
            MyApplication.getInstance();
            MyApplication.dbHelper.deleteActivity(owner.obj);
        }else {
            // Calling run() directly does the attendee timestamp sync on the current thread before
            // the invitees are cleared.
            SyncObjectTimestamp activity_attendee = new SyncObjectTimestamp(2, owner.obj.getId());
            activity_attendee.run();
            /* After reply to invitation, clear invitee list */
            owner.obj.clearInvitees();
            owner.obj.refresh();
            
            // The false flag here differs from the true passed by ActivityExit and ActivityUpdate.
            if (timestamp != null) {
                owner.setMultipleTS(timestamp, false, "ActivityReply", owner.obj, null, null);
            }
            MyApplication.getInstance();
            MyApplication.dbHelper.loadActivityMembers(owner.obj);
        }
    }
}
