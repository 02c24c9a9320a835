/*
 * Completes a password reset by posting the phone account, the new password and the received code.
 * The new password is kept in nPwd so the response object can store it in the session settings
 * when the reset response is synced.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AccountResetPwd extends HttpApi implements Runnable {
    AppSettings setting = MyApplication.getUserSession();
    String nPwd = null;


    public AccountResetPwd(String account, String newPwd, String code){
        API = "/account/reset_pwd";
        setCommonReqParams();
        nPwd = newPwd;
        reqParams.put("account_type", "phone");
        reqParams.put("account", account);
        reqParams.put("newpwd", nPwd);
        reqParams.put("code", code);

        rspParams = new AccountResetPwdRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }


    @Override
    public Object getRetObj() {
        return null;
    }
}
