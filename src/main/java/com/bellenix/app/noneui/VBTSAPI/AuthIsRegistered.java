/*
 * Builds an /auth/is_registered request for a UserProfile's phone number.
 * AuthIsRegisteredRspParams writes the returned registered flag back onto that same profile.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class AuthIsRegistered extends HttpApi implements Runnable {
    UserProfile obj;
    
    public AuthIsRegistered(UserProfile obj) {
        super();
        
        API = "/auth/is_registered";
        this.obj = obj;
    
        setCommonReqParams();
        
        // The phone is read from the profile at construction.
        reqParams.put("phone", this.obj.getPhoneNumber());

        rspParams = new AuthIsRegisteredRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

}
