/*
 * Builds a profile fetch GET request for a given UserProfile, sending that profile's local
 * timestamp as ts. The response object fills the same profile, which getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class AccountGetProfile extends HttpApi implements Runnable {
    UserProfile obj;

    public AccountGetProfile(UserProfile o){
        API = "/account/get_profile";
        obj = o;

        setCommonReqParams();
        reqParams.put("fields", null);
        reqParams.put("ts", String.valueOf(this.obj.getLocalTimeStamp()));

        rspParams = new AccountGetProfileRspParams(this);
         conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj(){
        return obj;
    }
}
