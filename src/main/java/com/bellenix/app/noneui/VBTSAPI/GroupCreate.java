/*
 * Builds a POST that creates a group for an outing from the group's name and description, with
 * memberKeysOf(0) as the invited ids, plus the notification flags. GroupCreateRspParams later
 * links the same group to the ids the server returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupCreate extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupCreate(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/create";
		obj = bg;
		setCommonReqParams();
		
		reqParams.put("activity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_name", obj.name);	
		reqParams.put("group_desc", obj.description);		
		reqParams.put("invited_uid", obj.memberKeysOf(0));		
		
		reqParams.put("group_picture_url", "url");
		// The group is also set as picObj, alongside the group_picture_url entry.
		picObj = bg;
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupCreateRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
