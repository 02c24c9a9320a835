/*
 * Builds an /auth/register/code request for a phone number. The caller's phone is used if one is
 * given, and otherwise the UserProfile's phone. AuthRegisterCodeRspParams stores the results in
 * the session settings and marks that profile registered.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;
import com.bellenix.app.noneui.cache.UserProfile;

public class AuthRegisterCode extends HttpApi implements Runnable {
    AppSettings setting = null;
    UserProfile obj;
    
    public AuthRegisterCode(UserProfile obj, String phone) {
        super();
        
        setting = MyApplication.getUserSession();
        API = "/auth/register/code";
        this.obj = obj;
        
        setCommonReqParams();
        
        // A null phone falls back to the profile's number, so callers can omit it.
        if (phone == null) {
            reqParams.put("phone", this.obj.getPhoneNumber());
        } else {
            reqParams.put("phone", phone);
        }

        rspParams = new AuthRegisterCodeRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
