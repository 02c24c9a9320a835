/*
 * Applies a group-create reply to the BmsGroup of the request. It links the group to the returned
 * id and names its IM group, and it fetches that IM group in the background if the chat SDK has no
 * local copy. It then applies timestamps and records the current user as pending member and owner
 * before saving.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

import org.json.JSONArray;

class GroupCreateRspParams extends CommonRspParams {
	final GroupCreate owner;
	
	public Integer	group_id		= null;
	public Integer	im_group_id		= null;
	public String	im_group_name	= null;
	public JSONArray timestamp		= null;

	GroupCreateRspParams(GroupCreate hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			if (group_id!=null){
				owner.obj.link2(group_id);
			}
			if (im_group_id!=null){
				owner.obj.imGroup.setObjId(im_group_id);
			}
			
			if (im_group_name!=null){
				owner.obj.imGroup.name = im_group_name;
				// The fetch runs on its own thread, so it can finish after doSync returns. It
				// reads im_group_name when it runs, and any failure is only printed.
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
			if (timestamp!=null){
				owner.setMultipleTS(timestamp, true, "GroupCreate",
						null, null, owner.obj);
			}
			
			/** Current user becomes member and owner of the new group */
			owner.obj.addPendingMember(DataStore.getCurrentUserId());
			owner.obj.setOwnerId(DataStore.getCurrentUserId());
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.save(owner.obj);	
	}
}
