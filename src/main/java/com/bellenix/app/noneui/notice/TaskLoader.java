/*
 * Base state for task detail loaders: the notice to load, the task detail built for it, and a
 * callback that each subclass points at itself.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.task.CommonTask;

class TaskLoader
{
	final BMSShortDataEngine engine;
	final Object lock;
	public int state;
	public TaskNoticeMessage notice;
	public CommonTask detail;
	public TaskCallback callback;

	TaskLoader(BMSShortDataEngine eng)
	{
		this.engine = eng;
		lock = new Object();
		state = 0;
	}
}
