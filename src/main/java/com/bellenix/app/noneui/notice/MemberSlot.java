/*
 * Mutable holder pairing a user profile with an outing notice, plus a state code starting at 0 and
 * a dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.cache.UserProfile;

class MemberSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public UserProfile user;
	public OutingNoticeMsg outingNotice;
	final Object lock;

	MemberSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
	}
};
