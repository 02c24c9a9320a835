/*
 * Fetches several users at once with "/user/show_batch", asking only for display name, HD image
 * URL, phone and c_a_list. doSync walks the returned users array while holding the
 * DataStore.friends lock. For each entry whose ret is 0, it looks up or creates a UserProfile by
 * uid, copies the fields that entry carries, and saves it with putFriend. getRetObj hands back the
 * caller's target without using it.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShowBatch extends HttpApi implements Runnable {
	BmsObject target = null;

	public UserShowBatch(String type, String ids, BmsObject target) {
		this.target = target;
		this.API = "/user/show_batch";
		setCommonReqParams();

		reqParams.put("type", type);

		// A type other than "uid" or "phone" sends no id list at all. A null type throws here.
		if (type.equals("uid")) {
			reqParams.put("uids", ids);
		} else if (type.equals("phone")) {
			reqParams.put("phones", ids);
		}
			
		reqParams.put("fields", "display_name,img_hd_url,phone,c_a_list");

		this.rspParams = new RspParams();
		this.conn = new HttpConnGet(API, 1, false);
	}

	class RspParams extends CommonRspParams {
		public JSONArray users;
		public RspParams() {
			users = null;
		}

		@Override
		void doSync() {
			if (users != null) {
				synchronized( DataStore.friends){
					try {
						for (int i = 0; i < users.length(); i++) {
							JSONObject str = users.getJSONObject(i);					
							// Entries with a nonzero ret are skipped. A JSONException, for example
							// a missing ret or uid, ends the whole loop: profiles saved before it
							// stay saved, and the full array is logged.
							if (str.getInt("ret") == 0) {
								UserProfile user = DataStore.getPersonOrNew(str.getInt("uid"));
								if (str.has("display_name"))
									user.setDisplayName(str.getString("display_name"));
		
								if (str.has("img_hd_url"))
									user.setPicUrlAndDownload(str.getString("img_hd_url"),true);
								
								if (str.has("phone"))
									user.setPhoneNumber(str.getString("phone"));
								
								if( str.has("c_a_list"))
									user.setOwnedOuttingsFromArray(str.getJSONArray("c_a_list"));
								
								MyApplication.getInstance();
								MyApplication.dbHelper.putFriend(user);
							}
						}
					
					}catch( JSONException e){
						Logger.log(Logger.logTag, "UserShowBatch", String.format("doSync(). users: %s", users.toString()));
					}
				}
			}
		}
	}
	
	@Override
	public Object getRetObj(){
		return this.target;
	}
}
