/*
 * Builds a POST that exits a group of an outing, sending the outing id, the group id and the
 * notification flags. GroupExitRspParams then unlinks the group and deletes it locally.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.group.BmsGroup;

public class GroupExit extends HttpApi implements Runnable {
	BmsGroup obj;
	
	public GroupExit(BmsGroup bg, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/group/exit";
		obj = bg;
		setCommonReqParams();
		
		reqParams.put("acitivity_id", String.valueOf(obj.outingId));	
		reqParams.put("group_id", String.valueOf(obj.getObjId()));	
		
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new GroupExitRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
