/*
 * Posts the editable fields of a UserProfile to the server and returns that same profile from
 * getRetObj. Province and city are sent as decimal text from String.valueOf. img_url is set to a
 * fixed string, and the profile is also assigned to the inherited picObj field. The response
 * object writes the profile to the local database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class AccountUpdateProfile extends HttpApi implements Runnable {
    UserProfile obj;

    public AccountUpdateProfile(UserProfile o){
        API = "/account/update_profile";
        obj = o;

        setCommonReqParams();
        reqParams.put("display_name", obj.getDisplayName());
        reqParams.put("province", String.valueOf(obj.getProvince()));
        reqParams.put("city", String.valueOf(obj.getCity()));
        reqParams.put("location", obj.getLocation());
        reqParams.put("description", obj.getDescription());
        reqParams.put("img_url", "url");

        picObj = o;

        reqParams.put("email", obj.getEmail());
        reqParams.put("gender", obj.getGender());

        rspParams = new AccountUpdateProfileRspParams(this);
        conn = new HttpConnPost(API, 1, false);
    }


    @Override
    public Object getRetObj(){
        return obj;
    }
}
