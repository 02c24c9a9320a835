package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

/**
 * Sends a friend request to the given user; notify_content carries the request text.
 */
public class FriendshipAdd extends HttpApi implements Runnable {
	UserProfile obj;

	public FriendshipAdd(UserProfile profile, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();

		API = "/friendship/add";
		obj = profile;
		setCommonReqParams();
		reqParams.put("invited_uid", String.valueOf(obj.getObjId()));
		reqParams.put("notify_req", String.valueOf(notifyReq));
		reqParams.put("notify_content", notifyContent);
		reqParams.put("ack_req", String.valueOf(ackReq));

		rspParams = new RspParams();
		conn = new HttpConnPost(API, 1, false);
	}

	@Override
	public Object getRetObj() { return obj; }

	class RspParams extends CommonRspParams {
		@Override
		void doSync() {
			/* The friendship starts when the other side accepts. */
		}
	}
}
