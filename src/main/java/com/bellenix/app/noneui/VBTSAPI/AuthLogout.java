/*
 * Builds an /auth/logout request with only the common parameters. It holds the caller's
 * LoopCounter so that getRetObj can return it.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.util.LoopCounter;

public class AuthLogout extends HttpApi implements Runnable {
    LoopCounter steps;

    public AuthLogout(LoopCounter steps) {
        super();
        
        this.steps = steps;
        API = "/auth/logout";
        
        setCommonReqParams();
        
        rspParams = new AuthLogoutRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        // This returns the same counter passed to the constructor.
        return steps;
    }

}
