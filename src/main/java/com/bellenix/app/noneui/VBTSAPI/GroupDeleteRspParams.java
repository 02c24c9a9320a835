/*
 * Unlinks the group under its lock, then applies the returned timestamps or, if there are none,
 * increments the group's own timestamp. Finally it deletes the group through dbHelper instead of
 * saving it.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

import org.json.JSONArray;

class GroupDeleteRspParams extends CommonRspParams {
	final GroupDelete owner;
	public JSONArray timestamp= null;

	GroupDeleteRspParams(GroupDelete hu) {
		super();
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			owner.obj.unlink2();
			if (timestamp!=null){
				owner.setMultipleTS(timestamp, true, "GroupDelete",
						null, null, owner.obj);
			}
			else{
				/** No timestamps returned: advance own timestamp */
				owner.obj.incrementTimeStamp();
			}
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.delete(owner.obj);
	}
}
