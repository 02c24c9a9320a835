/*
 * Builds a POST that adds members to a group of an outing. It sends the outing id, the group id,
 * memberKeysOf(0) as member_uids and the notification flags, and GroupAddUserRspParams then
 * updates the same group.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupAddUser extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupAddUser(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/add";
		obj = bg;
		setCommonReqParams();
		
		reqParams.put("activity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_id", String.valueOf(obj.getObjId()));	
		// The member ids are read from the group here, so the group must hold them before
		// construction.
		reqParams.put("member_uids", obj.memberKeysOf(0));	
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupAddUserRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
