/*
 * Parses a task response in the same way as the task notice. After the base parse, it reads
 * taskId, taskType and taskSubject from the stored chat message looked up by emMsgId. Each missing
 * attribute logs a warning and sets the result false, but all three are still read, and the base
 * result is never raised back to true.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class TaskResponseMessage extends UserResponseMsg
{
	protected int taskId;
	protected String taskType, taskSubject;

	public int getTaskId()
	{
		return taskId;
	}

	public boolean initFromMessage(String json)
	{
		boolean result = super.initFromMessage(json);
		// The message for emMsgId must be in DataStore, since its attributes are read without a
		// fallback.
		EMMessage message = DataStore.findMessage(emMsgId);
		// With -1 as the default, a message lacking taskId fails the check below.
		this.taskId = message.getIntAttribute("taskId", -1);
		if (this.taskId == -1)
		{
			Logger.log(Logger.levelWarn, "BMSTaskNoticeRespinit",
					String.format("no taskId in msg %s", message.getMsgId()));
			result = false;
		}
		this.taskType = message.getStringAttribute("taskType", null);
		if (null == this.taskType)
		{
			Logger.log(Logger.levelWarn, "BMSTaskNoticeRespinit",
					String.format("no taskType in msg %s", message.getMsgId()));
			result = false;
		}
		this.taskSubject = message.getStringAttribute("taskSubject", null);
		if (null == this.taskSubject)
		{
			Logger.log(Logger.levelWarn, "BMSTaskNoticeRespinit",
					String.format("no taskSubject in msg %s", message.getMsgId()));
			result = false;
		}
		// The raw json reaches startDbTask only when the base parse and all three checks passed.
		if (result)
		{
			MyApplication.getInstance().startDbTask(null, 0, 181, null, json);
		}
		return result;
	}

	public String getTaskSubject()
	{
		return this.taskSubject;
	}

	public String getTaskType()
	{
		return this.taskType;
	}

}
