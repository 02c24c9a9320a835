/*
 * Posts the group ids, when a group is given, and the media settings to /rtv/logon. doSync turns
 * the reply's t1_ip and t1_port into a T1Info, which getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

/**
 * Logs on to a group's real-time voice; the reply gives the voice server's T1 address.
 */
public class RtvLogon extends HttpApi implements Runnable {

    /** The voice server's signalling address. */
    public static class T1Info {
        public String t1Ip;
        public int t1Port;
    }

    BmsGroup obj;
    /**
     * This stays null until doSync runs, so callers must check it before use.
     */
    T1Info info = null;

    public RtvLogon(BmsGroup group, int bitrate, int profile, int orientation, String nickname) {
        API = "/rtv/logon";

        obj = group;
        setCommonReqParams();

        // With a null group, the request carries no activity_id or group_id.
        if (obj != null) {
            reqParams.put("activity_id", String.valueOf(obj.outingId));
            reqParams.put("group_id", String.valueOf(obj.getObjId()));
        }
        reqParams.put("bitrate", String.valueOf(bitrate));
        reqParams.put("profile", String.valueOf(profile));
        reqParams.put("orientation", String.valueOf(orientation));
        reqParams.put("nickname", nickname);

        rspParams = new RspParams();
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return info;
    }

    class RspParams extends CommonRspParams {

        public String t1_ip = null;
        public Integer t1_port = null;

        @Override
        void doSync() {
            info = new T1Info();
            info.t1Ip = t1_ip;
            // A missing port becomes 0 and a missing IP stays null. Any reply that is applied
            // marks the group real-time enabled.
            info.t1Port = t1_port == null ? 0 : t1_port;
            if (obj != null)
                obj.setRtEnabled(true);
        }
    }
}
