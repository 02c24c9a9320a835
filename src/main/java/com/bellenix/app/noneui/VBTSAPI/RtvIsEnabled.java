/*
 * Sends a GET to /rtv/is_enabled with the group's outing id and group id, then copies the reply's
 * enabled flag onto the group with setRtEnabled.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

/**
 * Asks whether real-time voice is on in the group, and records the answer on it.
 */
public class RtvIsEnabled extends HttpApi implements Runnable {

    BmsGroup obj;

    public RtvIsEnabled(BmsGroup group) {
        API = "/rtv/is_enabled";

        obj = group;
        setCommonReqParams();

        reqParams.put("activity_id", String.valueOf(obj.outingId));
        reqParams.put("group_id", String.valueOf(obj.getObjId()));

        rspParams = new RspParams();
        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {

        public Boolean enabled = null;

        @Override
        void doSync() {
            // A reply without enabled leaves the group's current setting as it is instead of
            // turning it off.
            if (enabled != null)
                obj.setRtEnabled(enabled);
        }
    }
}
