/*
 * Applies an update-profile response. The first entry of the optional timestamp array supplies ts,
 * which becomes both the stored profile timestamp and myProfileTsServer. The profile is then
 * written to the database whether or not a timestamp came back.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountUpdateProfileRspParams extends CommonRspParams {
    public JSONArray timestamp = null;
    final AccountUpdateProfile outer;

    AccountUpdateProfileRspParams(AccountUpdateProfile o){
        outer = o;
    }

    @Override
    void doSync() {
        if (timestamp != null) {
            JSONObject obj;
            try {
                obj = timestamp.getJSONObject(0);
                DataStore.setMyProfileTs(obj.getLong("ts"), true);
                DataStore.myProfileTsServer = DataStore.getMyProfileTs();
            }catch(JSONException e){
                Logger.log(Logger.levelError, "AccountUpdateProfile", " invalide JSON: " + timestamp);
            }
        }
        MyApplication.getInstance();
        MyApplication.dbHelper.putFriend(outer.obj);
    }

}
