/*
 * Builds an /activity/reply request that answers an invitation for one Outting. It sends the
 * invitor as the target, head counts by group, the vehicle count and the Outting's decision code.
 * The response handler then removes the activity or refreshes it depending on that decision.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityReply extends HttpApi implements Runnable {
    Outting obj;
    
    public ActivityReply(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/reply";
        this.obj = obj;
        
        setCommonReqParams();
    
        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        // Only the single invitor id is sent, turned into a string.
        reqParams.put("target_ids", String.valueOf(this.obj.getInvitor()));
        // The format is male, female, child. For example, 2 men, 1 woman and 0 children give
        // "2,1,0".
        reqParams.put("attendee_sum", String.format("%d,%d,%d",
                this.obj.people.maleSum, 
                this.obj.people.femaleSum,
                this.obj.people.childSum));
        // The car count is followed by two fixed zeros, so 3 cars give "3,0,0".
        reqParams.put("vehicle_sum", String.format("%d,%d,%d",
                this.obj.people.carSum, 
                0,
                0));
        // This request always sends reply type "1".
        reqParams.put("reply_type", "1");
        reqParams.put("decision", String.valueOf(this.obj.getDecisionCode()));
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        
        rspParams = new ActivityReplyRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
