/*
 * Stores the login response. Each non-null field is written into the session settings, and the uid
 * also goes into DataStore. The current user's phone number is then set from the login phone.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.DataStore;

class AuthLoginRspParams extends CommonRspParams {
    final AuthLogin owner;
    
    AuthLoginRspParams(AuthLogin o) {
        super();
        owner = o;
    }
    
    /**
     * Every field starts as null and is applied only when the response set it.
     */
    public Integer uid      = null;
    public String token     = null;
    public String request_date = null;
    public Integer expire_in = null;
    public String push_id   = null;
    public String push_pwd  = null;
    public String req_ver   = null;

    @Override
    void doSync() {
        // update user id
        if (uid != null) {
            // The uid is written to both the in-memory DataStore and the persisted settings.
            DataStore.setCurrentUserId(uid);
            owner.setting.setUid(uid);
        }
        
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
        
        // update push id
        if (push_id != null) {
            owner.setting.setHuanXId(push_id);
        }
        
        // update push password
        if (push_pwd != null) {
            owner.setting.setHuanXPwd(push_pwd);
        }
        
        // new system version 
        if (req_ver != null) {
            owner.setting.setNewSysVersion(req_ver);
        }
        
        // This runs even when every field is null, so the current user always gets the login
        // phone.
        DataStore.getCurrentUser().setPhoneNumber(owner.setting.getLoginPhone());
    }

}
