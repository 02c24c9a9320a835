/*
 * On sync, saves the requested new password into the session settings so the stored password
 * matches the reset; nothing is saved when it is null.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AccountResetPwdRspParams extends CommonRspParams {
    final AccountResetPwd outer;


    AccountResetPwdRspParams(AccountResetPwd o){
        outer = o;
    }

    @Override
    void doSync() {
        if (outer.nPwd != null){
            outer.setting.setPasswd(outer.nPwd);
        }
    }

}
