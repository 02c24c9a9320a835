/*
 * After an invite response, empties the pending invitee list of the Outting held by the owning
 * ActivityInvite.
 */
package com.bellenix.app.noneui.VBTSAPI;

class ActivityInviteRspParams extends CommonRspParams {
    final ActivityInvite owner;

    ActivityInviteRspParams(ActivityInvite objRef) {
        super();
        owner = objRef;
    }

    @Override
    void doSync() {
        owner.obj.clearInvitees();
    }
}
