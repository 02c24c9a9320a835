/*
 * Mutable holder pairing an outing with an outing notice, plus a state code starting at 0 and a
 * dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.huodong.Outting;

class VoteSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public Outting outting;
	public OutingNoticeMsg outingNotice;
	final Object lock;

	VoteSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
	}
};
