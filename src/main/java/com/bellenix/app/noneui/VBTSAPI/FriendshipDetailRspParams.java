/*
 * Applies a friend-detail reply to the UserProfile held by the FriendshipDetail request. Each
 * public field starts null, and doSync copies only the non-null ones into the profile while
 * holding the profile's lock. It then saves the profile through the application's dbHelper after
 * the lock is released.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class FriendshipDetailRspParams extends CommonRspParams {
	final FriendshipDetail owner;
	
	public Boolean	db_sync			= null;
	public Long		ts				= null;
	public Integer	uid				= null;
	public String	login_name		= null;
	public String	display_name	= null;
	public Integer	province		= null;
	public Integer	city			= null;
	public String	location		= null;
	public String	description		= null;
	public String	img_small_url	= null;
	public String	img_large_url	= null;
	public String	img_hd_url		= null;
	public String	email			= null;
	public String	phone			= null;
	public String	gender			= null;
	public JSONArray c_a_list		= null;

	FriendshipDetailRspParams(FriendshipDetail hu) {
		super();		
		owner = hu;
	}

	@Override
	void doSync(){
		/** Nothing to apply when db_sync is set */
		if (db_sync!=null && db_sync) return;
		// Locks on the shared profile so these setters don't interleave with other code that also
		// synchronizes on it.
		synchronized (owner.obj) {
			// A uid goes through setStateAndSave first, and the login state is reloaded right
			// after, before the remaining fields are copied.
			if (uid!=null){
				owner.obj.setStateAndSave(uid);
				owner.obj.reloadLoginState();
			}
			if (login_name!=null){
				owner.obj.setLoginName(login_name);
			}
			if (display_name!=null){
				owner.obj.setDisplayName(display_name);
			}
			if (province!=null){
				owner.obj.setProvince(
						province);
			}
			if (city!=null){
				owner.obj.setCity(
						city);
			}
			if (location!=null){
				owner.obj.setLocation(location);
			}
			if (description!=null){
				owner.obj.setDescription(description);
			}
			if (img_small_url!=null){
				/** Not implemented. */
			}
			if (img_large_url!=null){
				/** Not implemented. */
			}
			if (img_hd_url!=null){
				owner.obj.setPicUrlAndDownload(
						img_hd_url, true);
			}
			if (email!=null){
				owner.obj.setEmail(
						email);
			}
			if (phone!=null){
				owner.obj.setPhoneNumber(
						phone);
			}
			if (gender!=null){
				owner.obj.setGender(
						gender);
			}
			if (c_a_list!=null){
				owner.obj.setOwnedOuttingsFromArray(
						c_a_list);
			}
			// The timestamp is refreshed last, after every other field has been applied.
			if (ts!=null){
				owner.obj.refreshTimeStamp(ts, true);
			}
		}
		// The returned instance is not used; dbHelper is read as a static field.
		MyApplication.getInstance();
		MyApplication.dbHelper.save(owner.obj);
	}
}
