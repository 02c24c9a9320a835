/*
 * Holds one participant of an activity: a user id, a profile loaded on demand and an access level
 * that starts at 1, which People raises to 2 for admins and 3 for the owner.
 */
package com.bellenix.app.noneui.huodong;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.data.DbDumper;

public class Member {
	final People people;
	int myId;
	UserProfile identity;
	public int access;
	
	public Member(People p)
	{
		people = p;
		myId = 0;
		identity = null;
		access = 1;// 角色
	}
	
	/**
	 * Looks the profile up in DataStore by myId on first use; a null result is not kept, so a
	 * later call looks it up again.
	 */
	public UserProfile getIdentity()
	{
		if(identity == null) {
			return setIdentity(DataStore.getPerson(myId));
		}
		
		return identity;
	}
	
	/**
	 * A null profile is ignored, so the old identity and id stay; the argument is returned either
	 * way.
	 */
	public UserProfile setIdentity(UserProfile profile) {
		if(profile != null) {
			identity = profile;
			myId = profile.getId();
		}
		
		return profile;
	}
	
	public void setMyId(int uid) 
	{
		myId = uid;
	}
	
	public void dump(boolean brief)//测试
	{
		DbDumper.log("Member.mMyid : " + String.valueOf(myId));
		DbDumper.log("Member.mAccess : " + String.valueOf(access));
		if(brief == false) {			
			DbDumper.log("Member.mypf : "  + (identity == null ? "null" : String.valueOf(identity.getId())));
		} 
	}

	public int getMyId() {
		return myId;
	} 
}
