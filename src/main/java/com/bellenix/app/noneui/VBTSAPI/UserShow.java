/*
 * Looks up one user on the server with the "/user/show" request and copies the answer into the
 * UserProfile it was given. The constructor picks one lookup key from that profile and sets up the
 * response holder and the connection. RspParams.doSync later writes each non-null response field
 * back into the same profile while holding its lock, then saves it with putFriend. getRetObj
 * returns that same profile.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

import org.json.JSONArray;

public class UserShow extends HttpApi implements Runnable {
	/**
	 * The constructor, doSync and getRetObj all use this one profile. A null profile fails in the
	 * constructor at getObjId.
	 */
	UserProfile profile = null;

	public UserShow(UserProfile u) {
		this.API = "/user/show";
		profile = u;
		setCommonReqParams();

		// Key priority: a nonzero id wins, so id 42 sends search_uid "42" even when a login name
		// is set. Otherwise the login name is used, and failing that the phone number.
		if (profile.getObjId() != 0)
			reqParams.put("search_uid", String.valueOf(profile.getObjId()));
		else {
			if (profile.getLoginName() != null)
				reqParams.put("login_name", profile.getLoginName());
			else
				reqParams.put("phone", profile.getPhoneNumber());
		}
		
		this.rspParams = new RspParams();
		this.conn = new HttpConnPost(API, 1, false);
	}

	class RspParams extends CommonRspParams {
		public Integer uid = null;
		public String display_name = null;// "string"
		public Integer province = null;// 2,
		public Integer city = null;// 2,
		public String location = null;// "string",
		public String description = null;// "string",
		public String img_small_url = null;// "string",
		public String img_large_url = null;// "string",
		public String img_hd_url = null;// "string",
		public String email = null;// "string",
		public String phone = null;// "string",
		public String gender = null;// "string"
		public JSONArray c_a_list = null;// "[1,2,3]",
		public Boolean registered = null;// true

		@Override
		void doSync() {
			synchronized (profile) {
				if (uid != null)
					profile.setStateAndSave(uid);
				
				if (display_name != null)
					profile.setDisplayName(display_name);
				
				if (province != null)
					profile.setProvince(province);
				
				if (city != null)
					profile.setCity(city);
				
				if (location != null)
					profile.setLocation(location);
				
				if (description != null)
					profile.setDescription(description);

				if (img_small_url != null) {
				}
				
				if (img_large_url != null) {
				}
				
				if (img_hd_url != null)
					profile.setPicUrlAndDownload(img_hd_url,true);
				
				if (email != null)
					profile.setEmail(email);

				if (phone != null) {
					profile.setPhoneNumber(phone);

					// 如果Account的昵称未设定,将手机号作为昵称.
					if ("".equals(display_name)) {
						// Only an explicitly empty display_name gets here, because "".equals(null)
						// is false. The phone number then overwrites the empty name set a few
						// lines above.
						profile.setDisplayName(phone);
					}
				}

				if (gender != null)
					profile.setGender(gender);

				if (c_a_list != null)
					profile.setOwnedOuttingsFromArray(c_a_list);

				if (registered != null)
					profile.setRegistered(registered);
			}
			// The save runs after the lock on profile has been released.
			MyApplication.getInstance();
			MyApplication.dbHelper.putFriend(profile);
		}
	}

	@Override
	public Object getRetObj(){
		return this.profile;
	}
}
