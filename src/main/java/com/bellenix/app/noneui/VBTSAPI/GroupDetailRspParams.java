/*
 * Copies a group-detail reply into the request's BmsGroup. A true db_sync ends doSync at once;
 * otherwise each non-null field is applied under the group's lock, and the IM group is fetched in
 * the background if the chat SDK lacks it. Photo URLs and member ids are walked in order, the
 * timestamp is applied last, and the group is saved after the lock is released.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

class GroupDetailRspParams extends CommonRspParams {
	final GroupDetail owner;
	
	public Boolean	db_sync			= null;
	public Long		ts				= null;		
	public Integer	group_id		= null;		
	public String	group_name		= null;		
	public String	group_desc		= null;		
	public Integer	group_owner_id	= null;
	public String	owner_name		= null;
	public String	created_date	= null;
	public String	im_group_name	= null;
	public Boolean	rtv_ongoing		= null;
	public JSONArray group_photo_url= null;
	public JSONArray member_list	= null;

	GroupDetailRspParams(GroupDetail hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		/** Nothing to apply when db_sync is set */
		if (db_sync!=null && db_sync) return;
		synchronized (owner.obj) {
			if (group_id!=null){
				owner.obj.link2(group_id);
			}
			if (group_name!=null){
				owner.obj.name = group_name;
			}
			if (group_desc!=null){
				owner.obj.description = group_desc;
			}
			
			if (owner_name!=null){
			}
			if (created_date!=null){
				owner.obj.setCreateDate(created_date);
			}
			if (im_group_name!=null){
				owner.obj.imGroup.name = im_group_name;
				// The background thread reads im_group_name when it runs and only prints failures;
				// doSync does not wait for it.
				if (EMGroupManager.getInstance().getGroup(im_group_name)==null){
					new Thread( new Runnable() {
						@Override
						public void run() { 
							try {
								//retrieve group detail from server
								EMGroup group = EMGroupManager.getInstance().getGroupFromServer(im_group_name);
								//store group locally
								EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} } ).start();
				}
			}

			if (group_owner_id!=null){
				owner.obj.setOwnerId(group_owner_id);
			}
			if (group_photo_url!=null){
				try {
					// Each URL goes to setPicUrlAndDownload in list order; an entry that can't be
					// read throws, which ends the loop with earlier URLs kept and a warning
					// logged.
					for ( int idx = 0; idx < group_photo_url.length(); ++idx){
						String url = group_photo_url.getString(idx);
						owner.obj.setPicUrlAndDownload(url, true);
					}
				} catch (JSONException e) {
					Logger.log(Logger.levelWarn, "GroupDetail", 
							String.format("doSync(). group_photo_url: %s", group_photo_url.toString()));
				}
			}
			if (rtv_ongoing!=null){
				owner.obj.setRtEnabled(rtv_ongoing);
			}
					
			if (member_list!=null){
				try {
					// Every id is added through addPendingMember; for [5, 9, "x"], ids 5 and 9 are
					// added before the exception stops the loop and the list is logged.
					for ( int idx = 0; idx < member_list.length(); ++idx){
						int uId = member_list.getInt(idx);
						owner.obj.addPendingMember(uId);
					}
				} catch (JSONException e) {
					Logger.log(Logger.levelWarn, "GroupDetail", 
							String.format("doSync(). member_list: %s", member_list.toString()));
				}
			}
			if (ts!=null){
				
				owner.obj.refreshTimeStamp(ts, true);
			}
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.save(owner.obj);	
	}
}
