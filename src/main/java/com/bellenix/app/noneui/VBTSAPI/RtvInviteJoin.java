/*
 * Posts the group's outing id, group id, a conference flag and a message to /rtv/invite. The empty
 * doSync means the group object comes back unchanged.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

/**
 * Invites the group's members into its real-time voice (a conference invite, or a group call).
 */
public class RtvInviteJoin extends HttpApi implements Runnable {

    BmsGroup obj;

    public RtvInviteJoin(BmsGroup group, boolean isConference, String message) {
        API = "/rtv/invite";

        obj = group;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("group_id", String.valueOf(obj.getObjId()));
        reqParams.put("conference", String.valueOf(isConference));
        reqParams.put("msg", message);

        rspParams = new RspParams();
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {
        /**
         * This declares no reply fields beyond the inherited ret and error, and applies nothing.
         */
        @Override
        void doSync() {
        }
    }
}
