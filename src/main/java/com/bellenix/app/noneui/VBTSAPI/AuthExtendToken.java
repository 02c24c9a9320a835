/*
 * Builds an /auth/extend_token request that carries only the common parameters. It keeps the
 * current session settings so that AuthExtendTokenRspParams can write the new token details back
 * into them.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AuthExtendToken extends HttpApi implements Runnable {
    AppSettings setting = null;
    
    public AuthExtendToken() {
        super();
        
        // The session is captured once here, and doSync writes into this same object.
        setting = MyApplication.getUserSession();
    
        API = "/auth/extend_token";
        
        setCommonReqParams();
        
        rspParams = new AuthExtendTokenRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return null;
    }

}
