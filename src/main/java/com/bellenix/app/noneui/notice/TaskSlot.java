/*
 * Mutable holder pairing a friend request with a user profile, plus a state code starting at 0 and
 * a dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.cache.UserProfile;

class TaskSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public FriendRequestData request;
	public UserProfile user; // related user profile item
	final Object lock;

	TaskSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
	}
}
