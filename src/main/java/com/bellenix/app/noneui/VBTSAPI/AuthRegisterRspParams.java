/*
 * Records the uid from a registration response in DataStore as the current user id.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.DataStore;

class AuthRegisterRspParams extends CommonRspParams {
    final AuthRegister owner;
    
    AuthRegisterRspParams(AuthRegister o) {
        super();
        owner = o;
    }
    
    public Integer uid = null;

    @Override
    void doSync() {
        // Unlike AuthLogin, this does not write the uid into the session settings.
        if (uid != null) {
            DataStore.setCurrentUserId(uid);
        }
    }
}
