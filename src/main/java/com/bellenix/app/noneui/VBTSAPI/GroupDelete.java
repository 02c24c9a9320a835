/*
 * Builds a POST that deletes a group of an outing, identified by outing id and group id, plus the
 * notification flags. GroupDeleteRspParams then unlinks the group and removes it from the
 * database.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupDelete  extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupDelete(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/delete";
		obj = bg;
		setCommonReqParams();
		
		reqParams.put("activity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_id", String.valueOf(obj.getObjId()));	
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupDeleteRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
