/*
 * Posts the friend's id with the notify and ack flags to end a friendship. Once the reply is
 * applied, the profile is saved as it stands locally.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

/**
 * Ends the friendship with the given user; callers clear the friend flag themselves.
 */
public class FriendshipDelete extends HttpApi implements Runnable {
	UserProfile obj;

	public FriendshipDelete(UserProfile profile, boolean notifyReq, String notifyContent, boolean ackReq) {
		super();

		API = "/friendship/delete";
		obj = profile;
		setCommonReqParams();
		reqParams.put("friend_id", String.valueOf(obj.getObjId()));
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
			// This only persists obj as the caller left it and changes no field on the profile.
			MyApplication.dbHelper.save(obj);
		}
	}
}
