/*
 * Mutable holder for an outing and its invite message, with state 0, an active flag starting true,
 * and a dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.huodong.Outting;

class GroupSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public boolean active;
	public Outting outting;
	public InviteOutingMsg inviteMsg;
	final Object lock;

	GroupSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
		active = true;
	}
};
