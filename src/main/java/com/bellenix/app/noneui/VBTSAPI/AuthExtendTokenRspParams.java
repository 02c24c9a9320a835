/*
 * Writes the token, its request date and its expiry into the session settings held by
 * AuthExtendToken. Each value is written only when the response set it.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AuthExtendTokenRspParams extends CommonRspParams {
    final AuthExtendToken owner;
    
    AuthExtendTokenRspParams(AuthExtendToken o) {
        super();
        owner = o;
    }
    
    /**
     * All three fields start as null, so a missing value keeps the stored setting unchanged.
     */
    public String token     = null;
    public String request_date = null;
    public Integer expire_in = null;

    @Override
    void doSync() {
        // update token
        if (token != null) {
            owner.setting.setToken(token);
        }
        
        // update token request time
        if (request_date != null) {
            owner.setting.setTokenReqDate(request_date);
        }
        
        // update token expire check
        if(expire_in != null) {
            owner.setting.setTokenExpInSeconds(expire_in);
        }
    }

}
