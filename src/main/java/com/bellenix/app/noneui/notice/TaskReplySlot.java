/*
 * Mutable holder pairing a group with a group notice, both starting null, plus state 0 and a
 * dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.group.BmsGroup;

class TaskReplySlot
{
	final BMSShortDataEngine engine;
	public int state;
	public BmsGroup bmsGroup;
	public GroupNoticeMsg groupNotice;
	final Object lock;

	TaskReplySlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
		groupNotice = null;
		bmsGroup = null;
	}
};
