/*
 * Builds a GET request for a group's details from its outing id, group id and local timestamp,
 * plus the notification flags. GroupDetailRspParams copies the reply into the same group, which
 * getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupDetail extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupDetail(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/detail";

		obj = bg;
		setCommonReqParams();
		
		reqParams.put("activity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_id", String.valueOf(obj.getObjId()));	
		reqParams.put("ts", String.valueOf(obj.getLocalTimeStamp()));
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupDetailRspParams(this);		
		conn = new HttpConnGet(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
