/*
 * Applies a friend-list reply entry by entry. Each JSON object in friends_list is matched by uid
 * to a cached profile in DataStore.friends, or a new profile is created; its present keys are then
 * copied in and the profile is saved. quantity is only compared with the list length to decide on
 * a warning.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendshipListRspParams extends CommonRspParams {
	final FriendshipList owner;

	public Integer			quantity		= null;
	public JSONArray		friends_list	= null;
	
	FriendshipListRspParams(FriendshipList hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync() {
		UserProfile profile;
		
		// With no list there is nothing to apply; an empty list runs no iterations.
		if (friends_list == null)
			return;
		
		try {
			// A mismatch only logs: quantity 3 with two entries warns and still saves both
			// entries.
			if (friends_list.length() != quantity)	
				Logger.log(Logger.levelWarn, "FriendshipList", 
						String.format("doSync quantity= %d but friends_list has %d", quantity, friends_list.length()));
			
			for (int idx = 0; idx < friends_list.length(); idx++){
				JSONObject obj;
				obj = friends_list.getJSONObject(idx);
				profile = (UserProfile) DataStore.friends.
						get(obj.getInt("uid"));
				// A new profile gets its uid through setStateAndSave and is marked logged in; a
				// cached one only has its object id set to the uid.
				if (profile == null){
					/** Friend not cached yet: create a new profile */
					profile = new UserProfile();
					profile.setStateAndSave(obj.getInt("uid"));
					profile.setLoggedIn(true, true);
				}
				else{
					profile.setObjId(obj.getInt("uid"));
				}

				if (obj.has("login_name")){
					profile.setLoginName(obj.getString("login_name"));
				}
				if (obj.has("display_name")){
					profile.setDisplayName(obj.getString("display_name"));
				}
				if (obj.has("province")){
					profile.setProvince(
							obj.getInt("province"));
				}
				if (obj.has("city")){
					profile.setCity(
							obj.getInt("city"));
				}
				if (obj.has("location")){
					profile.setLocation(obj.getString("location"));
				}
				if (obj.has("description")){
					profile.setDescription(obj.getString("description"));
				}
				if (obj.has("img_small_url")){
					/** Not implemented. */
				}
				if (obj.has("img_large_url")){
					/** Not implemented. */
				}
				if (obj.has("img_hd_url")){
					profile.setPicUrlAndDownload(
							obj.getString("img_hd_url"), true);
				}
				if (obj.has("email")){
					profile.setEmail(obj.getString("email"));
				}
				if (obj.has("phone")){
					profile.setPhoneNumber(obj.getString("phone"));
				}
				if (obj.has("gender")){
					profile.setGender(obj.getString("gender"));
				}
				if (obj.has("c_a_list")){
					profile.setOwnedOuttingsFromArray(
							obj.getJSONArray("c_a_list"));
				}
			
				// Each profile is saved inside the loop, so entries before a failing one stay
				// saved.
				MyApplication.getInstance();
				MyApplication.dbHelper.save(profile);
			}
		} catch (JSONException e) {
			// Catching here ends the loop, so entries after a bad one, such as an object with no
			// uid key, are skipped and the whole list is logged.
			Logger.log(Logger.levelWarn, "FriendshipList", 
					String.format("doSync failed to decode friends_list: %s", 
							friends_list));
		}
		
	}
}
