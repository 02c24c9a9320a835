/*
 * Copies the is-registered and is-friend flags of a reply into the request's profile under its
 * lock, skipping whichever is null, then saves the profile.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

class FriendshipIsFriendRspParams extends CommonRspParams {
	final FriendshipIsFriend owner;
	
	public Boolean is_registered	= null;		
	public Boolean is_friend		= null;		

	FriendshipIsFriendRspParams(FriendshipIsFriend hu) {
		super();		
		owner = hu;
	}

	@Override
	void doSync(){
		synchronized (owner.obj) {
			
			if (is_registered!=null){
				owner.obj.setRegistered(is_registered);
			}
			if (is_friend !=null){
				// is_friend is stored through setLoggedIn.
				owner.obj.setLoggedIn(is_friend, true);
			}
			
		}
		MyApplication.getInstance();
		MyApplication.dbHelper.save(owner.obj);
	}
}
