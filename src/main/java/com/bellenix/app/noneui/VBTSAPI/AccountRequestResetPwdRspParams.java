/*
 * Response handler for the reset-code request; its doSync is empty, so this request changes no
 * local state.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AccountRequestResetPwdRspParams extends CommonRspParams {
    final AccountRequestResetPwd outer;

    AccountRequestResetPwdRspParams(AccountRequestResetPwd o){
        outer = o;
    }

    @Override
    void doSync() {
    }

}
