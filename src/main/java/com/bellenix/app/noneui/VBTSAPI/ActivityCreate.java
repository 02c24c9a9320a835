/*
 * Posts a new activity built from an Outting: title, start and end dates as text, place, detail,
 * plans as JSON, admin ids, status text and invitees, plus the notification flags. The response
 * object uses the returned ids and names to link the Outting to its server record, and getRetObj
 * returns that same Outting.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityCreate extends HttpApi implements Runnable {
    Outting obj = null;

    public ActivityCreate(Outting o, boolean notify_req, String notify_content, boolean ack_req){
        API = "/activity/create";

        obj = o;

        setCommonReqParams();
        reqParams.put("activity_title", obj.getTitle());
        reqParams.put("activity_start_date", obj.getStartDateText());
        reqParams.put("activity_end_date", obj.getEndDateText());
        reqParams.put("activity_place", obj.getPlace());
        // The picture URL is sent as a fixed string, while the Outting itself is assigned to the
        // inherited picObj field.
        reqParams.put("activity_picture_url", "url");
        picObj = o;
        reqParams.put("activity_detail", obj.getDetail());
        reqParams.put("activity_plan", obj.getPlansJson());
        reqParams.put("activity_adm", obj.people.getAdminIds());
        reqParams.put("default_group_name", "全体成员组");

        reqParams.put("activity_status", obj.getStatusText(false));

        reqParams.put("invitees", obj.getInvitees());
        reqParams.put("notify_req", String.valueOf(notify_req));
        reqParams.put("notify_content", notify_content);
        reqParams.put("ack_req", String.valueOf(ack_req));

        rspParams = new ActivityCreateRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }


    @Override
    public Object getRetObj() {
        return obj;
    }
}
