/*
 * Copies the registered flag from the response onto the UserProfile held by AuthIsRegistered. A
 * null flag leaves the profile unchanged.
 */
package com.bellenix.app.noneui.VBTSAPI;

class AuthIsRegisteredRspParams extends CommonRspParams {
    final AuthIsRegistered owner;
    
    AuthIsRegisteredRspParams(AuthIsRegistered o) {
        super();
        owner = o;
    }

    public Boolean registered = null;
    @Override
    void doSync() {
        if (registered != null) {
            owner.obj.setRegistered(registered);
        }
    }
}
