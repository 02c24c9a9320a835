/*
 * Posts a title and content to /user/feedback, and adds the profile's phone number when a profile
 * is given. The reply changes nothing.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.UserProfile;

/**
 * Sends a feedback message (also used by Logger for error reports).
 */
public class UserFeedback extends HttpApi implements Runnable {
	UserProfile obj;

	public UserFeedback(UserProfile me, String msg, String title) {
		API = "/user/feedback";
		obj = me;
		setCommonReqParams();
		reqParams.put("title", title);
		reqParams.put("content", msg);
		// A null profile is allowed. The request then has no phone parameter, and getRetObj
		// returns null.
		if (me != null)
			reqParams.put("phone", me.getPhoneNumber());

		rspParams = new RspParams();
		conn = new HttpConnPost(API, 1, false);
	}

	@Override
	public Object getRetObj() { return obj; }

	class RspParams extends CommonRspParams {
		@Override
		void doSync() {
		}
	}
}
