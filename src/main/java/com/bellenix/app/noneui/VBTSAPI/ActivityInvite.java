/*
 * Builds an /activity/invite request for an Outting. The invitee list comes from the Outting
 * itself, while the phone list and the notify and ack options come from the caller. The request
 * uses an HttpConnPost, and the response handler clears the Outting's invitees.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityInvite extends HttpApi implements Runnable {
    Outting obj;

    public ActivityInvite(Outting obj, String inviteePhones, boolean notifyReq,
            String notifyContent, boolean ackReq) {
        API = "/activity/invite";
        this.obj = obj;

        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        // This reads the list pending on the Outting, and ActivityInviteRspParams.doSync later
        // empties that same list.
        reqParams.put("invitees", this.obj.getInvitees());
        reqParams.put("invitee_phones", inviteePhones);
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));

        rspParams = new ActivityInviteRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
