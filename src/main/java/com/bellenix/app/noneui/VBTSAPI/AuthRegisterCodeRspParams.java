/*
 * Stores the code and latest_android_downlink from the response in the session settings when they
 * are present. It then marks the profile registered.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AuthRegisterCodeRspParams extends CommonRspParams {
    final AuthRegisterCode owner;
    
    AuthRegisterCodeRspParams(AuthRegisterCode o) {
        super();
        owner = o;
    }
    
    public String code                  = null;
    public String latest_android_downlink = null;

    @Override
    void doSync() {
        if (code != null) {
            owner.setting.setHuanXIdValue(code);
        }
        
        if (latest_android_downlink != null) {
            owner.setting.setIndicatorKey(latest_android_downlink);
        }
        
        // This runs even when both fields are null.
        owner.obj.setRegistered(true);
    }
}
