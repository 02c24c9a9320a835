package com.bellenix.app.noneui.VBTSAPI;

/**
 * The reply carries no fields, so it changes no local state.
 */
class FriendshipReplyRspParams extends CommonRspParams {
	final FriendshipReply owner;
		
	FriendshipReplyRspParams(FriendshipReply hu) {
		super();		
		owner = hu;
	}

	@Override
	void doSync(){
		/* Response carries no fields to apply. */
	}
}
