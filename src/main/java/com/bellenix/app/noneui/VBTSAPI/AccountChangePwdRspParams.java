/*
 * Applies a password-change response by storing the requested new password in the session
 * settings, skipped when that password is null.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AccountChangePwdRspParams extends CommonRspParams {
    final AccountChangePwd outer;


    AccountChangePwdRspParams(AccountChangePwd o){
        outer = o;
    }

    @Override
    void doSync() {
        if (outer.nPwd != null){
            outer.setting.setPasswd(outer.nPwd);
        }
    }

}
