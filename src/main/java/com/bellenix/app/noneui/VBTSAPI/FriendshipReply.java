/*
 * Builds a POST that replies to a friendship invitation from the profile's user and carries
 * notification and acknowledgement flags. The paired FriendshipReplyRspParams applies nothing, and
 * getRetObj returns the profile.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class FriendshipReply extends HttpApi implements Runnable{
	UserProfile obj;

	public FriendshipReply(UserProfile profile, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();
		
		API = "/friendship/reply";
		obj = profile;
		setCommonReqParams();
		reqParams.put("inviting_uid", String.valueOf(obj.getUserId()));
		// A logged-in profile sends status 0; any other profile sends 1.
		reqParams.put("status", obj.isLoggedIn()? "0":"1" );
		reqParams.put("notify_req", String.valueOf(notifyReq));	
		reqParams.put("notify_content", notifyContent);	
		reqParams.put("ack_req", String.valueOf(ackReq));		
		
		rspParams = new FriendshipReplyRspParams(this);		
		conn = new HttpConnPost(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
