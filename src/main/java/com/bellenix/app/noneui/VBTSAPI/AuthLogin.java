/*
 * Builds an /auth/login request from the stored login phone and password, the app version name and
 * the device type. The settings object is kept so that AuthLoginRspParams can store the returned
 * session data in it.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AuthLogin extends HttpApi implements Runnable {
    AppSettings setting = null;
    /**
     * This starts as true and is what getRetObj returns.
     */
    Boolean loginSuccess = true;
    
    public AuthLogin() {
        super();
        
        setting = MyApplication.getUserSession();
        API = "/auth/login";
        
        setCommonReqParams();
    
        reqParams.put("phone", setting.getLoginPhone());
        reqParams.put("password", setting.getPasswd());
        // The false argument is passed to getVersionName exactly as shown.
        reqParams.put("cver", MyApplication.getInstance().getVersionName(false));
        reqParams.put("device", "android");

        rspParams = new AuthLoginRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return loginSuccess;
    }

}
