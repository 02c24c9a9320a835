/*
 * On a logout response, sets the current session's token expiry to 0 seconds. It does not use the
 * owner.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

class AuthLogoutRspParams extends CommonRspParams {
    final AuthLogout owner;
    
    AuthLogoutRspParams(AuthLogout o) {
        super();
        owner = o;
    }

    @Override
    void doSync() {
        // expire the token
        MyApplication.getUserSession().setTokenExpInSeconds(0);
    }
}
