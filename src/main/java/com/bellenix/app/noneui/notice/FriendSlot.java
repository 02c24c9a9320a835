/*
 * Mutable holder for a user profile and its friend-add handler, with state 0, a pending flag that
 * starts false, and a dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.cache.UserProfile;

class FriendSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public UserProfile user; // related user profile item
	public FriendAddHandler addHandler;
	final Object lock;
	boolean pending;

	FriendSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		pending = false;
		state = 0;
	}
}
