/*
 * Holds the parsed fields of a profile fetch response and copies them into the requesting
 * UserProfile. Each field stays null unless the response set it, and doSync only overwrites
 * profile values whose field is non-null, so absent keys leave local data untouched. The whole
 * update runs under a lock on that profile object, and the profile is then stored through
 * dbHelper.putFriend.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

import org.json.JSONArray;

class AccountGetProfileRspParams extends CommonRspParams {
    final AccountGetProfile outer;

    public Boolean db_sync = null; //true when the data is already stored, skip the sync.
    public Long    ts = null;
    public String  login_name = null;
    public String  display_name = null;
    public Integer province = null;
    public Integer city = null;
    public String  location = null;
    public String  description = null;
    public String  img_small_url = null;
    public String  img_large_url = null;
    public String  img_hd_url = null;
    public String  email = null;
    public String  phone = null;
    public String  gender = null;
    public JSONArray c_a_list = null;


    AccountGetProfileRspParams(AccountGetProfile o){
        outer = o;
    }

    @Override
    void doSync() {
        // A null db_sync counts as false, so the sync runs unless the response explicitly says
        // true. When it is true nothing is written, not even to the database.
        if (db_sync == null || db_sync == false ) {
            // Other threads that synchronize on the same profile cannot see it half updated while
            // the fields are copied.
            synchronized (outer.obj) {
                if (login_name != null) {
                    outer.obj.setLoginName(login_name);
                }
                if (display_name != null) {
                    outer.obj.setDisplayName(display_name);
                }
                if (province != null) {
                    outer.obj.setProvince(province);
                }
                if (city != null) {
                    outer.obj.setCity(city);
                }
                if (location != null) {
                    outer.obj.setLocation(location);
                }
                if (description != null) {
                    outer.obj.setDescription(description);
                }
                if (img_small_url != null) {
                    // not used
                }
                if (img_large_url != null) {
                    // not used
                }
                // Only the HD image URL is applied to the profile; the small and large URLs are
                // parsed but have no effect.
                if (img_hd_url != null) {
                    outer.obj.setPicUrlAndDownload(img_hd_url, true);
                }
                if (email != null) {
                    outer.obj.setEmail(email);
                }
                if (phone != null) {
                    outer.obj.setPhoneNumber(phone);
                }
                if (gender != null) {
                    outer.obj.setGender(gender);
                }
                if (c_a_list != null) {
                    outer.obj.setOwnedOuttingsFromArray(c_a_list);
                }
                // The server timestamp is recorded both through setMyProfileTs and in
                // myProfileTsServer.
                if (ts != null){
                    DataStore.setMyProfileTs(ts, true);
                    DataStore.myProfileTsServer = ts;
                }
                MyApplication.dbHelper.putFriend(outer.obj);
            }//synchronized
        }
    }

}
