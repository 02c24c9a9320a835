/*
 * Mutable holder pairing an outing with its invite response, plus a state code starting at 0 and a
 * dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.huodong.Outting;

class ContactSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public Outting outting;
	public OutingInviteResponseMsg response;
	final Object lock;

	ContactSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
	}
};
