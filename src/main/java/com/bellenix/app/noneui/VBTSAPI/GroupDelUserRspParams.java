/*
 * Purges removed members from the group under its lock and applies any returned timestamp array
 * through setMultipleTS, then saves the group after releasing the lock.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class GroupDelUserRspParams extends CommonRspParams {
	final GroupDelUser owner;
	public JSONArray timestamp		= null;

	GroupDelUserRspParams(GroupDelUser hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			owner.obj.purgeRemovedMembers();
			if (timestamp!=null){
				owner.setMultipleTS(timestamp, true, "GroupDelUser",
						null, null, owner.obj);
			}
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.save(owner.obj);	
	}
}
