/*
 * A minimal request: it sets API, stores the object, adds the common and own parameters, then
 * creates RspParams and a POST connection. The empty doSync leaves the outing unchanged.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.huodong.Outting;

/**
 * Template request: sends the outing id and the notify triple, applies nothing.
 */
public class TestTemplate extends HttpApi implements Runnable {
	Outting obj;

	public TestTemplate(Outting o, boolean notifyReq, String notifyContent, boolean ackReq) {
		API = "/test/template";
		obj = o;
		setCommonReqParams();
		// Unlike the task and group requests, activity_id here is the outing's own object id.
		reqParams.put("activity_id", String.valueOf(obj.getObjId()));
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
		}
	}
}
