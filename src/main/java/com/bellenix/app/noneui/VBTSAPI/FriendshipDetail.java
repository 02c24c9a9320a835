/*
 * Builds a GET request for one friend's details from the profile's user id and local timestamp.
 * FriendshipDetailRspParams later writes the reply back into that same profile, which getRetObj
 * returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class FriendshipDetail extends HttpApi implements Runnable {
	UserProfile obj;
	
	public FriendshipDetail(UserProfile profile) {
		super();
		
		API = "/friendship/detail";
		obj = profile;
		setCommonReqParams();
		reqParams.put("friend_id", String.valueOf(obj.getUserId()));	
		reqParams.put("ts", String.valueOf(obj.getLocalTimeStamp()));		
		
		rspParams = new FriendshipDetailRspParams(this);
		conn = new HttpConnGet(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
