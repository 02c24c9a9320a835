/*
 * Sends a password change request carrying the password stored in the session settings as the old
 * one and the caller's new one. The paired response object saves the new password into those
 * settings when its doSync runs.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AccountChangePwd extends HttpApi implements Runnable {
    AppSettings setting = MyApplication.getUserSession();
    /**
     * Kept on the instance so the response object can copy it into the settings.
     */
    String nPwd = null;


    public AccountChangePwd(String newPwd){
        API = "/account/change_pwd";
        setCommonReqParams();
        nPwd = newPwd;
        reqParams.put("oldpwd", setting.getPasswd());
        reqParams.put("newpwd", nPwd);

        rspParams = new AccountChangePwdRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }


    @Override
    public Object getRetObj() {
        return null;
    }
}
