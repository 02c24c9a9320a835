/*
 * Unlinks the group under its lock and applies any returned timestamp array, then deletes the
 * group through dbHelper. Unlike GroupDeleteRspParams, a missing array leaves the timestamp
 * unchanged.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class GroupExitRspParams extends CommonRspParams {
	final GroupExit owner;
	public JSONArray timestamp= null;

	GroupExitRspParams(GroupExit hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			owner.obj.unlink2();
			if (timestamp!=null){
				owner.setMultipleTS(timestamp, true, "GroupExit",
						null, null, owner.obj);
			}
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.delete(owner.obj);
	}
}
