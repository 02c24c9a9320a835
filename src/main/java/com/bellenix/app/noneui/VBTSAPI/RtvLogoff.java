package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

/**
 * Logs off real-time voice: from the group given, or from every group when it is null.
 */
public class RtvLogoff extends HttpApi implements Runnable {

    BmsGroup obj;

    public RtvLogoff(BmsGroup group) {
        API = "/rtv/logoff";

        obj = group;
        setCommonReqParams();

        if (obj != null) {
            reqParams.put("activity_id", String.valueOf(obj.outingId));
            reqParams.put("group_id", String.valueOf(obj.getObjId()));
        }

        rspParams = new RspParams();
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {
        @Override
        void doSync() {
        }
    }
}
