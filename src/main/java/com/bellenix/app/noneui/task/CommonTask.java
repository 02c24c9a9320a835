/*
 * Holds one task of an outing: its text, dates, priority, reminder kind, status, the current
 * user's decision and a SparseArray of assignees keyed by user id. String setters map server names
 * for type, status, priority and reminder to int codes, and the get...Text and getReminderName
 * methods map them back. Dates are parsed and formatted as RFC 3339 through DateTime. Reminders
 * depend on status: scheduleReminder skips drafts, and the reminder setters reschedule only an
 * open task. linkToOuting and unlink4 add the task to, or remove it from, the outing found in
 * DataStore.activities by outingId; joinTask2 and refreshStatus change local state and then call
 * the API manager.
 */
package com.bellenix.app.noneui.task;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TimeFormatException;

import com.bellenix.app.activity.TaskDetailCheckListActivity;
import com.bellenix.app.activity.TaskDetailCheckinActivity;
import com.bellenix.app.activity.TaskDetailCommonActivity;
import com.bellenix.app.activity.TaskDetailVoteActivity;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonTask extends BmsObject implements AssigneeProvider {

	// status 2: draft, decision 4: pending
	public boolean isPendingDecision() {
		// The decision field starts at 4, so a task that is no longer a draft stays pending until
		// joinTask2 records another decision.
		return this.status != 2 && 
				decision == 4;
	}

	// decision 3: watch
	public boolean needsDecision() {
		return this.decision == 3
				|| isPendingDecision();
	}

	// changed since the last server stamp (TaskListAdapter's read dot)
	public boolean isChanged() {
		return hasPendingChanges();
	}

	public void initSyncDate() {
		if (this.syncDate == null) {
			this.syncDate = DateTime.now();
		}
	}

	/**
	 * A missing due date is filled with the current time and kept, so after one call dueDate is
	 * never null; getEndTime goes through here as well.
	 */
	public DateTime getDueDate() {
		if (this.dueDate == null) {
			this.dueDate = DateTime.now();
		}
		return this.dueDate;
	}

	public DateTime getStartDate() {
		if (this.startDate == null) {
			this.startDate = DateTime.now();
		}
		return this.startDate;
	}

	/**
	 * A null sync date stays null instead of being stamped, unlike getDueDate and getStartDate.
	 */
	public String getSyncDateString() {
		return syncDate != null ? syncDate.format3339(false) : null;
	}

	@Override
	public void dump(boolean extended) {
		DbDumper.log("CommonTask.mTitle : " + title);
		DbDumper.log("CommonTask.mDscp : " + this.description);
		DbDumper.log("CommonTask.mDueDate : " + dueDate);
		DbDumper.log("CommonTask.mCreateDate : " + this.createDate);
		DbDumper.log("CommonTask.mStartDate : " + this.startDate);
		DbDumper.log("CommonTask.mPriority : " + String.valueOf(this.priority));
		DbDumper.log("CommonTask.mReminder : " + String.valueOf(this.reminder));
		DbDumper.log("CommonTask.mStatus : " + String.valueOf(this.status));
		DbDumper.log("CommonTask.mTaskType : " + String.valueOf(this.taskType));
		DbDumper.log("CommonTask.mOuttingId : " + String.valueOf(this.outingId));
		DbDumper.log("CommonTask.mAssignerId : " + String.valueOf(this.assignerId));
		DbDumper.log("CommonTask.mDecision : " + String.valueOf(this.decision));
		DbDumper.log("CommonTask.mSyncDate : " + this.syncDate);
		DbDumper.log("CommonTask.mNeedLocation : " + String.valueOf(this.needLocation));
		DbDumper.log("CommonTask.mLocation : " + this.location);
		
		if (assignees.size() == 0) {
			DbDumper.log("CommonTask.mAssignees : size = 0");
		} else {
			for (int i=0; i<assignees.size(); ++i) {
				DbDumper.log(String.format("CommonTask.mAssignees[%d](key %d) : ", i, assignees.keyAt(i)));
				((Assignee) assignees.valueAt(i)).logState(extended);
			}
		}
		
		if (!extended) {
			DbDumper.log("CommonTask.alarmIntent : " + this.alarmIntent);
		}
		
		super.dump(extended);
	}

	/**
	 * Drafts never get an alarm. An alarm already held is cancelled first, so rescheduling
	 * replaces it rather than adding a second one.
	 */
	public void scheduleReminder() {
		if (status == 2) {
			return;
		}
		
		if (this.alarmIntent != null) {
			cancelReminder();
		}
		
		// reminder kinds 1, 2 and 3 schedule an alarm
		switch (this.reminder) {
		case 1:
		case 2:
		case 3: {
			Context context = MyApplication.getInstance().getApplicationContext();
			Bundle params = new Bundle();
			// Outing and task ids travel in the bundle passed with the activity class to
			// scheduleAlarm.
			params.putInt("INTENT_PARAM_HDID", outingId);
			params.putInt("INTENT_PARAM_TASKID", this.getObjId());
			// Types 0, 1, 2 and 4 each open their own detail activity; type 3 and unknown types
			// get no alarm, and a null due date skips scheduling.
			switch (this.taskType) {
			case 0:
				if (this.dueDate != null) {
					this.alarmIntent = AppUtils.scheduleAlarm(context, this.getObjId(), this.outingId, this.dueDate,
						"提醒任务", this.description, TaskDetailCommonActivity.class, params);
				}
				break;
			case 1:
				if (this.dueDate != null) {
					this.alarmIntent = AppUtils.scheduleAlarm(context, this.getObjId(), this.outingId, this.dueDate
											, "签到任务", "你还没有签到哦", TaskDetailCheckinActivity.class, params);
				}
				break;
			case 2:
				if (this.dueDate != null) {
					this.alarmIntent = AppUtils.scheduleAlarm(context, this.getObjId(), this.outingId, this.dueDate
														, "投票任务", "你还没有投票哦", TaskDetailVoteActivity.class, params);
				}
				break;
			case 4:
				if (this.dueDate != null) {
					this.alarmIntent = AppUtils.scheduleAlarm(context, this.getObjId(), this.outingId, this.dueDate
								, "清单任务", "还有清单项没完成吗？", TaskDetailCheckListActivity.class, params);
				}
				break;
			}
		} break;
		}
	}

	/**
	 * A held intent is cancelled directly; with none held, cancelAlarmByCode is called with the
	 * task's object id.
	 */
	public void cancelReminder() {
		if (this.alarmIntent != null) {
			Context context = MyApplication.getInstance().getApplicationContext();
			AppUtils.cancelAlarm(context, this.alarmIntent);
			this.alarmIntent = null;
		} else {
			Context context = MyApplication.getInstance().getApplicationContext();
			AppUtils.cancelAlarmByCode(context, this.getObjId());
		}
	}

	/**
	 * Returns null both for an unknown id and for an assignee with status 16, so callers treat
	 * deleted assignees as absent.
	 */
	public Assignee getActiveAssignee(int perId) {
		Assignee hp = (Assignee) assignees.get(perId);
		// status 16 marks a deleted assignee
		if (hp != null && hp.mStatus == 16) {
			return null;
		}
		return hp;
	}

	/**
	 * Starts as type 0 with an empty assignee array, while status stays 2 (draft) from its
	 * initializer.
	 */
	public CommonTask(int groupUid) {
		super(40);
		this.taskType = 0;
		this.outingId = groupUid;
		this.assignees = new SparseArray();
	}

	/**
	 * Decision 1 moves the current user from status 1 to 2 and calls acceptTask only on that
	 * change, so repeating it sends nothing. Decision 2 sets the user's status to 16, and 3 only
	 * records the decision. Other values change nothing, and without an assignee the decision is
	 * still recorded.
	 */
	public void joinTask2(int decision) {
		CommonTask curTask;
		Assignee ee;
		
		curTask = this;
		ee = curTask.getActiveAssignee(DataStore.getCurrentUserId());
		if (ee == null) {
			Logger.log(Logger.LEVEL_WARN, "CommonTask", "joinTask() did not find assignee for myself.");
		}
		switch (decision) {
		case 1:
			curTask.decision = decision;
			if (ee != null) {
				if (ee.mStatus == 1) {
					ee.setStatus(2);
					MyApplication.getVbtsApiManager().acceptTask(null, 0, curTask, true, null, false);
				}
			}
			break;
		case 2:
			curTask.decision = decision;
			if (ee != null) {
				ee.setStatus(16);
			}
			break;
		case 3:
			curTask.decision = decision;
			break;
		}
	}

	@Override
	public Assignee getAssignee(int uid) {
		Assignee as = null;
		if (uid == 0) {
			// remove all assignees marked as deleted
			for (int i = assignees.size() - 1; i >= 0; --i) {
				as = (Assignee) assignees.valueAt(i);
				if (as != null && as.mStatus == 16) {
					assignees.delete(assignees.keyAt(i));
				}
			}
			as = null;
		} else {
			// remove the assignee if already marked deleted, otherwise mark it deleted
			as = (Assignee) assignees.get(uid);
			if (as == null) {
				as = null;
			} else {
				if (as.mStatus == 16) {
					assignees.delete(uid);
				} else {
					as.mStatus = 16;
				}
			}
		}
		return as;
	}

	/**
	 * The object id is set even when the outing is missing. A draft is then promoted to open (0)
	 * and stored in the outing under the new id.
	 */
	public void linkToOuting(int id) {
		CommonTask vt;
		Outting ac;
		int refAcId;
		
		vt = this;
		refAcId = vt.outingId;
		ac = (Outting) DataStore.activities.get(refAcId);
		vt.setObjId(id);
		if (ac == null) {
			Logger.log(Logger.LEVEL_WARN, "CommonTask", 
					String.format("link() faied to find the outting %d", refAcId));
		} else {
			if (vt.status == 2) {
				vt.status = 0;
			}
			ac.putTask(id, vt);
		}
	}

	public int getAssigneeCount() {
		int count = assignees.size();
		
		return count;
	}

	/**
	 * "calendar" gives 3 and "alarm" gives 1, while null or any other name, e.g. "none", gives 0.
	 * Only an open task (status 0) is rescheduled.
	 */
	public void setReminderName(String reminderName, boolean scheduleReminder) {
		if (reminderName == null) {
			this.reminder = 0;
		} else if (reminderName.compareTo("calendar") == 0) {
			this.reminder = 3;
		} else if (reminderName.compareTo("alarm") == 0) {
			this.reminder = 1;
		} else {
			this.reminder = 0;
		}

		if (scheduleReminder && status == 0) {
			scheduleReminder();
		}
	}
	
	public void setReminder(int reminderFlag, boolean scheduleReminder) {
		this.reminder = reminderFlag;
		if (scheduleReminder && status == 0) {
			scheduleReminder();
		}
	}

	/**
	 * uidJson must be a full JSON array such as [5,8], unlike the bracket-less strings CheckItem
	 * parses. Only assignees currently at fromStatus change: with 1 to 2, a status-16 entry stays
	 * as it is. A malformed element stops the loop but keeps the earlier changes.
	 */
	public void updateAssigneeStatus(String uidJson, int fromStatus, int toStatus) {
		JSONArray uids;
		Assignee hp;
		
		try {
			uids = new JSONArray(uidJson);
			for (int i=0; i<uids.length(); ++i) {
				hp = (Assignee) assignees.get(uids.getInt(i));
				if (hp != null) {
					if (hp.mStatus == fromStatus) {
						hp.mStatus = toStatus;
					}
				}
			}
		} catch (JSONException e) {
			Logger.log(Logger.LEVEL_WARN, "CommonTask", String.format("updateAssineesStatus(), invalid json str, %s", uidJson));
		}
	}

	/**
	 * Parses into the existing DateTime when there is one. A parse failure only logs a warning,
	 * and null input leaves the field unchanged.
	 */
	public void setDueDate(String dueDate) {
		if (dueDate != null) {
			if (this.dueDate == null) {
				this.dueDate = new DateTime();
			}
			try {
				this.dueDate.parse3339(dueDate);
			} catch (TimeFormatException e) {
				Logger.log(Logger.LEVEL_WARN, "CommonTask", String.format("setDueDate failed to parse str: %s", dueDate));
			}
		}
	}

	public void setCreateDate(String createDate) {
		if (createDate != null) {
			if (this.createDate == null) {
				this.createDate = new DateTime();
			}
			try {
				this.createDate.parse3339(createDate);
			} catch (TimeFormatException e) {
				Logger.log(Logger.LEVEL_WARN, "CommonTask", String.format("setCreateDate failed to parse str: %s", createDate));
			}
		}
	}

	public void setStartDate(String startDate) {
		if (startDate != null) {
			if (this.startDate == null) {
				this.startDate = new DateTime();
			}
			try {
				this.startDate.parse3339(startDate);
			} catch (TimeFormatException e) {
				Logger.log(Logger.LEVEL_WARN, "CommonTask", String.format("setStartDate failed to parse str: %s", startDate));
			}
		}
	}

	public void setSyncDate(String syncDate) {
		if (syncDate != null) {
			if (this.syncDate == null) {
				this.syncDate = new DateTime();
			}
			try {
				this.syncDate.parse3339(syncDate);
			} catch (TimeFormatException e) {
				Logger.log(Logger.LEVEL_WARN, "CommonTask", String.format("setSyncDate failed to parse str: %s", syncDate));
			}
		}
	}

	public int getReminder() {
		return this.reminder;
	}

	/**
	 * Reverses setReminderName for codes 1 and 3; 0, 2 and any other code read as "none".
	 */
	public String getReminderName() {
		int reminderFlag = getReminder();
		switch (reminderFlag) {
		case 3:
			return "calendar";
		case 1:
			return "alarm";
		default:
			return "none";
		}
	}

	/**
	 * Only removes the task from its outing by object id; the task's fields and any reminder stay
	 * as they are.
	 */
	public void unlink4() {
		CommonTask vt;
		Outting ac;
		int refAcId;
		
		vt = this;
		refAcId = vt.outingId;
		ac = (Outting) DataStore.activities.get(refAcId);
		if (ac == null) {
			Logger.log(Logger.LEVEL_WARN, "CommonTask", 
					String.format("unlink() faied to find the outting %d", refAcId));
		} else {
			ac.removeTask(vt.getObjId());
		}
	}

	public String getCreateDateString() {
		return this.createDate != null ? this.createDate.format3339(false) : null;
	}

	public String getStartDateString() {
		return this.startDate != null ? this.startDate.format3339(false) : null;
	}

	public String getDueDateString() {
		return this.dueDate != null ? this.dueDate.format3339(false) : null;
	}

	// closes an open task of the current user once its outing is closed or it is past due
	public int refreshStatus() {
		// Only an open task whose assigner is the current user is considered. A closed outing
		// (status 4) or a passed due date closes it locally, and closeTask is then sent. A null
		// due date skips the time check.
		if (status == 0 && assignerId == DataStore.getCurrentUserId()) {
			Outting outtr = (Outting)DataStore.activities.get(outingId);
			if (outtr != null && outtr.getStatus() == 4) {
				status = 1;
			} else {
				if (dueDate != null) {
					if (DateTime.now().after(dueDate)) {
						status = 1;
					}
				}
			}
			if (status == 1) {
				MyApplication.getVbtsApiManager().closeTask(null, 0, this, true, "任务到时自动结束", false);
			}
		}
		return status;
	}

	/**
	 * matchingStatus is a bit mask, and an assignee matches when any bit is shared: mask 3 matches
	 * statuses 1 and 2 but not 4 or 16. Ids are joined with "," in ascending key order, or null
	 * when none match.
	 */
	public String getAssigneeIdsByFlag(int matchingStatus) {
		int status;
		String ids = null;
		
		for (int i=0; i<assignees.size(); ++i) {
			if (assignees.valueAt(i) != null) {
				status = ((Assignee)assignees.valueAt(i)).mStatus;
				if ((status & matchingStatus) != 0) {
					if (ids == null) {
						ids = String.valueOf(assignees.keyAt(i));
					} else {
						ids += "," + String.valueOf(assignees.keyAt(i));
					}
				}
			}
		}
		
		return ids;
	}

	public String getStatusText(boolean localized) {
		switch (status) {
		case 2:
			return localized ? "草稿" : "draft";
		case 0:
			return localized ? "进行中" : "open";
		case 1:
			return localized ? "已结束" : "closed";
		}
		return null;
	}

	public String getTaskTypeText(boolean localized) {
		switch (taskType) {
		case 0:
			return localized ? "提醒" : "base";
		case 1:
			return localized ? "签到" : "checkin";
		case 2:
			return localized ? "投票" : "vote";
		case 3:
			return localized ? "账单" : "bill";
		case 4:
			return localized ? "清单" : "checklist";
		}
		return null;
	}

	/**
	 * Unknown codes read as medium, matching the field's initial value 1.
	 */
	public String getPriorityText(boolean localized) {
		switch (priority) {
		case 0:
			return localized ? "低" : "low";
		case 1:
			return localized ? "中" : "medium";
		case 2:
			return localized ? "高" : "high";

		default:
			return localized ?
					"中" : "medium";
		}
	}

	/**
	 * Creates a plain Assignee; VoteTask overrides this to create VoteOption entries.
	 */
	public Assignee getOrCreateAssignee(int uid) {
		Assignee as = (Assignee) assignees.get(uid);
		if (as == null) {
			as = new Assignee(uid);
			assignees.put(uid, as);
		}
		return as;
	}

	/**
	 * null and "low" give 0, "high" gives 2, and "medium" or any unrecognised name gives 1.
	 */
	public void setPriority(String pri) {
		if (pri == null) {
			this.priority = 0;
		} else if (pri.compareTo("high") == 0) {
			this.priority = 2;
		} else if (pri.compareTo("medium") == 0) {
			this.priority = 1;
		} else if (pri.compareTo("low") == 0) {
			this.priority = 0;
		} else {
			this.priority = 1;
		}
	}

	public void putAssignee(int uid, Assignee as) {
		assignees.put(uid, as);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMode(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public int getState() {
		return status;
	}

	public int getTaskId() {
		return getObjId();
	}

	public void setTaskId(int id) {
		setObjId(id);
	}

	public DateTime getStartTime() {
		return getStartDate();
	}

	public DateTime getEndTime() {
		return getDueDate();
	}

	public int getPeopleCount() {
		return getAssigneeCount();
	}

	/**
	 * Goes through getAssignee, so the first call marks the user with status 16 and a second call
	 * removes the entry.
	 */
	public void removeAssignee(int uid) {
		getAssignee(uid);
	}

	public void changeStatus(int decision) {
		joinTask2(decision);
	}

	/**
	 * Stamps the sync time, before a server reply changes the task's figures.
	 */
	public void beginSync() {
		syncDate = DateTime.now();
	}

	/**
	 * A null or unknown name leaves taskType unchanged instead of resetting it.
	 */
	public void setTaskType(String tt) {
		if (tt != null) {
			if (tt.compareTo("base") == 0) {
				this.taskType = 0;
			}
			if (tt.compareTo("checkin") == 0) {
				this.taskType = 1;
			}
			if (tt.compareTo("vote") == 0) {
				this.taskType = 2;
			}
			if (tt.compareTo("bill") == 0) {
				this.taskType = 3;
			}
			if (tt.compareTo("checklist") == 0) {
				this.taskType = 4;
			}
		}
	}

	/**
	 * Only "open" and "closed" are mapped; any other name, "draft" included, keeps the current
	 * status.
	 */
	public void setStatusName(String sn) {
		if (sn != null) {
			switch (sn) {
			case "open":
				status = 0;
				break;
			case "closed":
				status = 1;
				break;
			}
		}
	}

	public String title = null;
	public String description = null;
	public DateTime dueDate = null;
	public DateTime createDate = null;
	public DateTime startDate = null;
	public int priority = 1;
	
	/** reminder kind: 0 none, 1 alarm, 3 calendar */
	private int reminder = 0;
	/** draft, open, closed */
	int status = 2;
	
	/** base, checklist, vote, bill, checkin */
	public int taskType = -1;
	
	/**
	 * Key of the owning outing in DataStore.activities, used by linkToOuting, unlink4 and
	 * refreshStatus, and passed to the alarm.
	 */
	public int outingId = 0;
	public int assignerId = 0;
	
	/** decision of current user on this task */
	public int decision = 4;
	/** key: user id, value: Assignee (incl. ChecklistAssignee/VoteOption for special task) */
	public SparseArray assignees = null;
	public DateTime syncDate = null;
	
	/** needLocation flag, defaults to true. */
	public boolean needLocation = true;
	/** location string */
	public String location = null;
	/**
	 * Held only in memory; when it is null, cancelReminder cancels by the task's object id
	 * instead.
	 */
	private PendingIntent alarmIntent = null;
}
