/*
 * Asks the server for a password reset code for a phone-number account, sent as a GET with
 * account_type fixed to phone. getRetObj returns null, and the paired response object has no local
 * effect.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;

public class AccountRequestResetPwd extends HttpApi implements Runnable {
    AppSettings setting = MyApplication.getUserSession();

    public AccountRequestResetPwd(String account){
        API = "/account/get_reset_pwd_code";
        setCommonReqParams();
        reqParams.put("account_type", "phone");
        reqParams.put("account", account);

        rspParams = new AccountRequestResetPwdRspParams(this);
        conn = new HttpConnGet(API, 1, false);
    }


    @Override
    public Object getRetObj() {
        return null;
    }
}
