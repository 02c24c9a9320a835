/*
 * Builds a task notice from a chat message. After the base class parses the json, it reads the
 * taskType, taskId and taskSubject attributes from the stored chat message found by emMsgId. It
 * then picks a title and content from sdType. A missing attribute or unknown sdType logs a warning
 * and turns the result false, but parsing goes on, so fields are still set. The raw json goes to
 * startDbTask only if every check passed. getTaskTypeLabel maps the same five task types to the
 * labels used in the assigned-task text.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMMessage;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class TaskNoticeMessage extends NoticeMsg
{
	/**
	 * Left as -1 when the message carries no taskId attribute.
	 */
	protected int taskId;
	protected String taskType, taskSubject;

	public String getTaskSubject()
	{
		return taskSubject;
	}

	public int getTaskId()
	{
		return taskId;
	}

	public boolean initFromMessage(String json)
	{
		// A false base result is kept; the checks below can only turn the result false, never back
		// to true.
		boolean result = super.initFromMessage(json);
		// The chat message for emMsgId must exist in DataStore, because its attributes are read
		// straight away.
		EMMessage message = DataStore.findMessage(emMsgId);
		this.taskType = message.getStringAttribute("taskType", null);
		if (null == this.taskType)
		{
			Logger.log(Logger.levelWarn, "BMSTaskNoticeinit", String.format("no taskType in msg %s", message.getMsgId()));
			result = false;
		}
		// -1 is the default value, so a message without taskId fails validation here.
		this.taskId = message.getIntAttribute("taskId", -1);
		if (this.taskId == -1)
		{
			Logger.log(Logger.levelWarn, "BMSTaskNoticeinit", String.format("no taskId in msg %s", message.getMsgId()));
			result = false;
		}
		// Not checked yet: each sdType case checks taskSubject itself, and the default case never
		// looks at it.
		this.taskSubject = message.getStringAttribute("taskSubject", null);
		// get title for different notice sub type
		switch (this.sdType)
		{
			// Types 21 and 34 share this branch and build the same text.
			case 21:
			case 34:
				// task assigned
				this.title = "活动任务分配";
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					// A task type outside the five known ones leaves t empty. For example,
					// taskType "vote" with subject "Lunch" gives "你被指派了一个投票任务:Lunch", while an
					// unknown type gives "你被指派了一个任务:Lunch".
					String t = "";
					if ("base".equals(this.taskType))
						t = "提醒";
					else if ("checkin".equals(this.taskType))
						t = "签到";
					else if ("vote".equals(this.taskType))
						t = "投票";
					else if ("checklist".equals(this.taskType))
						t = "检查表";
					else if ("bill".equals(this.taskType))
						t = "记账";
					this.content = "你被指派了一个" + t + "任务:" + this.taskSubject;
				}
				break;
			case 23:
				// task cancelled
				this.title = "活动任务取消";
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					this.content = this.taskSubject + " 任务被取消";
				}
				break;
			case 29:
			case 35:
				// task deleted
				this.title = "活动任务删除";
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					this.content = this.taskSubject + " 任务被删除";
				}
				break;
			case 31:
				// task updated
				this.title = "活动任务更新";
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					this.content = this.taskSubject + " 任务已更新";
				}
				break;
			// Without a subject, this branch leaves title unset and only fails.
			case 25:
			case 36:
				// new task report
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					this.title = "任务报告";
					this.content = this.taskSubject + " 有新增报告";
					// Check-in reports replace both title and content with fixed check-in text, so
					// the subject is not shown.
					if ("checkin".equals(this.taskType))
					{
						this.title = "签到任务报告";
						this.content = "已经签到";
					}
				}
				break;
			case 27:
				// task report deleted
				this.title = "活动任务报告删除";
				if (null == this.taskSubject)
				{
					Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
							String.format("no taskSubject in msg %s", message.getMsgId()));
					result = false;
				}
				else
				{
					this.content = this.taskSubject + " 有报告被删除";
				}
				break;
			// Any other sdType clears the title and fails, so the json is never passed on.
			default:
				this.title = "";
				Logger.log(Logger.levelWarn, "BMSTaskNoticeinit",
						String.format("unknown task notice with type %s", this.sdType));
				result = false;
		}
		// The json reaches startDbTask only when every check passed; 181 and the null arguments
		// are passed as they stand.
		if (result)
		{
			MyApplication.getInstance().startDbTask(null, 0, 181, null, json);
		}
		return result;
	}

	public String getTaskType()
	{
		return this.taskType;
	}

	/**
	 * Unlike the switch above, this calls equals on taskType itself, so taskType must be non-null;
	 * any unknown type yields an empty string.
	 */
	public String getTaskTypeLabel()
	{
		String t = "";
		if (this.taskType.equals("base"))
			t = "提醒";
		else if (this.taskType.equals("checkin"))
			t = "签到";
		else if (this.taskType.equals("vote"))
			t = "投票";
		else if (this.taskType.equals("checklist"))
			t = "检查表";
		else if (this.taskType.equals("bill"))
			t = "记账";
		return t;
	}

}
