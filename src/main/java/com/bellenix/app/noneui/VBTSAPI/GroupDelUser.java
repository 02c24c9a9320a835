/*
 * Builds a POST that removes users from a group of an outing. It sends the outing id, the group
 * id, memberKeysOf(2) as removed_uid and the notification flags, and GroupDelUserRspParams then
 * calls purgeRemovedMembers on the same group.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupDelUser extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupDelUser(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/del_user";
		obj = bg;
		setCommonReqParams();
		
		reqParams.put("activity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_id", String.valueOf(obj.getObjId()));	
		// The ids are read from the group at construction time.
		reqParams.put("removed_uid", obj.memberKeysOf(2));	
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupDelUserRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
