/*
 * Mutable holder for a task notice and an assignee provider, both starting null, with state 0 and
 * a dedicated lock object.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.task.AssigneeProvider;

class RecordSlot
{
	final BMSShortDataEngine engine;
	public int state;
	public TaskNoticeMessage notice;
	public AssigneeProvider provider;
	final Object lock;

	RecordSlot(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
		notice = null;
		provider = null;
	}
};
