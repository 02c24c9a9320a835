/*
 * Builds an /auth/register request from the stored login phone, the password and the device info
 * sent as code. AuthRegisterRspParams records the returned uid.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AuthRegister extends HttpApi implements Runnable {
    AppSettings setting = null;
    
    public AuthRegister() {
        super();
        
        setting = MyApplication.getUserSession();
        API = "/auth/register";
        
        setCommonReqParams();
    
        reqParams.put("phone", setting.getLoginPhone());
        reqParams.put("password", setting.getPasswd());
        // The "code" parameter is filled from getDeviceInfo, not from a value the caller passes
        // in.
        reqParams.put("code", setting.getDeviceInfo());
        
        rspParams = new AuthRegisterRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return null;
    }

}
