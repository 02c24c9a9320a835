/*
 * Builds a GET request asking whether the profile's user is a friend, identifying the user by uid.
 * FriendshipIsFriendRspParams writes the answer back into that profile, which getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

public class FriendshipIsFriend extends HttpApi implements Runnable {
	UserProfile obj;
	
	public FriendshipIsFriend(UserProfile profile) {
		super();
		
		API = "friendship/is_friend";
		obj = profile;
		setCommonReqParams();
		reqParams.put("userType", "uid");	
		reqParams.put("user", String.valueOf(profile.getUserId()));		
		
		rspParams = new FriendshipIsFriendRspParams(this);		
		conn = new HttpConnGet(API, 1, false);

	}

	@Override
	public Object getRetObj() { return obj; }
	
}
