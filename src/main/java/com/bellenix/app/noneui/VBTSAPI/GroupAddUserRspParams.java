/*
 * Marks the group's members active under the group's lock, applies any returned timestamp array
 * through setMultipleTS, and saves the group while still holding the lock.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class GroupAddUserRspParams extends CommonRspParams {
	final GroupAddUser owner;
	public JSONArray timestamp		= null;

	GroupAddUserRspParams(GroupAddUser hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			owner.obj.activateMembers();
			if (timestamp!=null){
				owner.setMultipleTS(timestamp, true, "GroupAddUser",
						null, null, owner.obj);
			}
			MyApplication.getInstance();
			MyApplication.dbHelper.save(owner.obj);	
		}
	}
}
