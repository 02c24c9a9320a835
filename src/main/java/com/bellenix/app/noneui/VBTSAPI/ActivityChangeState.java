/*
 * Posts a status change for an Outting, identified by its id, together with the notification and
 * acknowledgment flags. The numeric status is kept so the response object can apply it locally.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.huodong.Outting;

public class ActivityChangeState extends HttpApi implements Runnable {
    Outting obj = null;
    int status;

    public ActivityChangeState(Outting o, int statusCode, boolean notify_req, String notify_content, boolean ack_req){
        API = "/activity/update";
        status = statusCode;
        obj = o;

        setCommonReqParams();
        reqParams.put("activity_id", String.valueOf(obj.getObjId()));
        // The status code indexes the outting_status_str resource array to get the text sent to
        // the server. For example, code 1 sends the array's second entry, and a code at or past
        // the array length sends an empty status.
        String [] tId = MyApplication.getInstance().getResources().getStringArray(R.array.outting_status_str);
        if (tId.length > statusCode){
            reqParams.put("activity_status", tId[statusCode]);
        }else{
            reqParams.put("activity_status", "");
        }
        reqParams.put("notify_req", String.valueOf(notify_req));
        reqParams.put("notify_content", notify_content);
        reqParams.put("ack_req", String.valueOf(ack_req));

        rspParams = new ActivityChangeStateRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }
}
