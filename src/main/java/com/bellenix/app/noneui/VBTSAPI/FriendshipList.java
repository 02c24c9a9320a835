/*
 * Builds a GET request for the friend list sorted by display name, with page and count both 0. The
 * reply updates many profiles, so getRetObj returns null.
 */
package com.bellenix.app.noneui.VBTSAPI;

public class FriendshipList extends HttpApi implements Runnable {
	
	
	public FriendshipList() {
		super();
		
		API = "/friendship/list";
		setCommonReqParams();
		reqParams.put("sort_type", "display_name");	
		reqParams.put("page", "0");
		reqParams.put("count", "0");
		reqParams.put("fields", null);
		
		rspParams = new FriendshipListRspParams(this);
		conn = new HttpConnGet(API, 1, false);

	}

	@Override
	public Object getRetObj() { return null; 		/** Batch API */ }
	
}
