/*
 * Builds an /activity/update request that sends the Outting's full editable state. That state
 * covers the title, dates as text, place, detail, plans as JSON, admin ids, status text, head
 * counts and vehicle count. Every value is read and turned into a string once, in the constructor.
 * The request uses an HttpConnPost, and ActivityUpdateRspParams applies the response.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityUpdate extends HttpApi implements Runnable {
    Outting obj = null;
    
    public ActivityUpdate(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/update";
        this.obj = obj;

        setCommonReqParams();
        
        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        reqParams.put("activity_title", this.obj.getTitle());
        reqParams.put("activity_start_date", this.obj.getStartDateText());
        reqParams.put("activity_end_date", this.obj.getEndDateText());
        reqParams.put("activity_place", this.obj.getPlace());
        reqParams.put("activity_picture_url", "url");
        this.picObj = obj;
        reqParams.put("activity_detail", this.obj.getDetail());
        // Plans are sent as the JSON text that getPlansJson returns.
        reqParams.put("activity_plan", this.obj.getPlansJson());
        reqParams.put("activity_adm", this.obj.people.getAdminIds());
        // The false argument is the same flag that ActivityListRspParams passes to
        // setStatusFromText.
        reqParams.put("activity_status", this.obj.getStatusText(false));
        // The attendee sum is male, female, child, so 4, 3 and 1 give "4,3,1". The vehicle sum is
        // the car count followed by two zeros.
        reqParams.put("attendee_sum", String.format("%d,%d,%d",
                this.obj.people.maleSum, 
                this.obj.people.femaleSum,
                this.obj.people.childSum));
        reqParams.put("vehicle_sum", String.format("%d,%d,%d",
                this.obj.people.carSum, 
                0,
                0));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));

        rspParams = new ActivityUpdateRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
