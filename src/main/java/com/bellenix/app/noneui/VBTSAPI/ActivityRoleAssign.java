/*
 * Builds an /activity/role/assign request. It sends the admin ids to add and to remove, both read
 * from the Outting's people object. The response handler refreshes the Outting and clears both
 * pending lists under the Outting's lock.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

public class ActivityRoleAssign extends HttpApi implements Runnable {
    Outting obj;
    
    public ActivityRoleAssign(Outting obj, boolean notifyReq, String notifyContent, boolean ackReq) {
        super();
        
        API = "/activity/role/assign";
        this.obj = obj;
        
        setCommonReqParams();
        
        reqParams.put("activity_id", String.valueOf(this.obj.getId()));
        // These strings are taken at construction, and ActivityRoleAssignRspParams.doSync clears
        // both lists after the response.
        reqParams.put("add_adm_uid", this.obj.people.getAddAdminIds());
        reqParams.put("rm_adm_uid", this.obj.people.getRemoveAdminIds());
        reqParams.put("notify_req", String.valueOf(notifyReq));
        reqParams.put("notify_content", notifyContent);
        reqParams.put("ack_req", String.valueOf(ackReq));
        
        rspParams = new ActivityRoleAssignRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
