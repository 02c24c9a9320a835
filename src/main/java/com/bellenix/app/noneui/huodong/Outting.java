/*
 * Models one activity: its title, place, detail, dates, status, plans, participants through
 * People, groups, tasks, draft tasks and notices, plus the current user's join decision. Plans go
 * to and from JSON through setPlans and getPlansJson with the keys mTime and mContent. Four update
 * flags start a database task for this activity when one of them changes and autoSave is set.
 * setStatus keeps DataStore.currentActivity on an ongoing activity. Walking the groups with
 * nextGroup depends on one shared index, which resetGroupLoop puts back to 0.
 */
package com.bellenix.app.noneui.huodong;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.TimeFormatException;

import com.bellenix.app.R;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.task.AssigneeProvider;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Outting extends BmsObject {
	DateTime createDate;
	private boolean imUpdated;
	private boolean detailUpdated;// 修改标题/内容
	private boolean memberUpdated;// 添加删除参与者
	private boolean taskUpdated;// 增加删除待办事
	String title;
	public DateTime startDate;
	public DateTime endDate;
	String place;
	String detail;
	int status;

	public final People people;
	/**
	 * Plan objects; setPlans replaces the whole list and removePicsNotIn rebuilds it from another
	 * activity.
	 */
	public ArrayList plans;
	int decision;	//0 没有决定    1 决定参加    2 决定拒绝
	int invitor; // 主动加入时， 邀请的人

	/**
	 * BmsGroup values keyed by group id; putGroup and removeGroup lock on this array while
	 * writing.
	 */
	public final SparseArray groups;
	final ArrayList notices;
	/**
	 * AssigneeProvider values keyed by task id; putTask refuses tasks whose refreshed status is 2.
	 */
	public final SparseArray tasks;
	/**
	 * Draft CommonTask values keyed by each task's own object id.
	 */
	public final SparseArray draftTasks;

	public boolean isNew;
	/**
	 * Cursor shared by nextGroup and resetGroupLoop.
	 */
	int loopGroupIndex;
	Iterator noticeIterator;
	public int defaultGroupId;

	/**
	 * Comma-separated user ids built by addInvitee; null when there are none.
	 */
	String invitees;

	/**
	 * The owner is added as a member before setOwner runs, so setOwner finds that member and gives
	 * it access 3. An ownerId of 0 leaves the activity with no members and owner 0. decision
	 * starts at 2.
	 */
	public Outting(int ownerId) {
		super(10);
		title = null;//标题
		startDate = null; // 活动开始时间
		endDate = null; // 活动结束时间
		place = null;//地点
		detail = null;
		status = 0;
		isNew = false;
		people = new People(this);
		plans = new ArrayList();
		decision = 2;
		invitor = 0;
		groups = new SparseArray();
		notices = new ArrayList();
		tasks = new SparseArray();
		draftTasks = new SparseArray();
		loopGroupIndex = 0;
		noticeIterator = notices.iterator();
		defaultGroupId = 0;
		invitees = null;

		if (ownerId != 0) {
			people.addMember(ownerId);
			people.setOwner(ownerId);
		}
	}

	/**
	 * Copies title, dates, status, detail and place from o, then rebuilds each plan with this
	 * activity as its owner; used after the base-class copy or merge.
	 */
	private void removePicsNotIn(Outting o) {//copy原有活动的信息个当前的活动

		title = o.title;
		startDate = new DateTime(o.startDate);
		endDate = new DateTime(o.endDate);
		status = o.status;
		detail = o.detail;
		place = o.place;
		plans.clear();
		for (int i = 0; i < o.plans.size(); i++) {
			plans.add(new Plan(this, (Plan) o.plans.get(i)));
		}
	}
	
	/**
	 * Returns true on the first task or draft task with taskType 3; tasks are checked before
	 * drafts.
	 */
	public boolean hasPendingTask() 
	{
		for(int i = 0; i < tasks.size(); i ++)
		{
			CommonTask task = (CommonTask) tasks.valueAt(i);
			if (task.taskType == 3)	//TBD
			{
				return true;
			}
		}
		
		for(int i = 0; i < draftTasks.size(); i ++)
		{
			CommonTask task = (CommonTask) draftTasks.valueAt(i);
			if (task.taskType == 3)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static Outting findOutting(int ID)//通过ID查找outting
	{
		return (Outting) DataStore.activities.get(ID);
	}


	public String getDetail() {
		return detail;
	}
	
	public boolean isDecisionNone()
	{
		return decision == 0;
	}
	
	/**
	 * Reduces decision to 0 or 1: 0 stays 0, while both 1 and 2 give 1.
	 */
	public int getDecisionCode()
	{
		return isDecisionNone()? 0 : 1;
	}
	
	public int getDecision()
	{
		return decision;
	}
	

	public int getInvitor() {
		return invitor;
	}

	/**
	 * Determines if the logged-in user is also the owner of the activity.
	 * 
	 * @return true if user is owner or false otherwise
	 */
	public boolean isOwner() {
		return people.ownerId == DataStore.getCurrentUserId();
	}

	public boolean isHost() {
		return isOwner();
	}

	/**
	 * True when the logged-in user is a member of the activity.
	 */
	public boolean isJoined() {
		return people.hasMember(DataStore.getCurrentUserId());
	}

	public int getOutingId() {
		return getObjId();
	}

	public boolean hasNotice() {
		return detailUpdated;
	}

	public void refresh() {
		incrementTimeStamp();
	}

	/**
	 * Determines if the logged-in user is also the admin of the activity. The
	 * default admin is the owner.
	 * @return true if user is admin or false otherwise
	 */
	public boolean isAdmin() {
		// Access above 1 means admin, which covers both 2 and the owner's 3.
		return people.getMember(DataStore.getCurrentUserId()).access > 1;
	}

	public BmsGroup getDefaultGroup() {
		return (BmsGroup) groups.get(defaultGroupId);
	}

	/**
	 * Gives the groups in index order and then null once, resetting the cursor; with two groups,
	 * calls return the first, the second, null, then the first again.
	 */
	public BmsGroup nextGroup() {
		BmsGroup pgGroup;
		if (loopGroupIndex < groups.size()) {
			pgGroup = (BmsGroup) groups.valueAt(loopGroupIndex);
			loopGroupIndex++;
		} else {
			loopGroupIndex = 0;
			pgGroup = null;
		}

		return pgGroup;
	}

	public void resetGroupLoop() {
		loopGroupIndex = 0;
	}

	public ArrayList getNotices() {
		return notices;
	}

	public boolean getImUpdated() {
		return imUpdated;
	}

	public boolean getDetailUpdated() {
		return detailUpdated;
	}

	public boolean getMemberUpdated() {
		return memberUpdated;
	}

	public boolean getTaskUpdated() {
		return taskUpdated;
	}

	public void putGroup(int gid, BmsGroup bgroup) {//添加了群组
		synchronized (groups) {
			groups.put(gid, bgroup);
		}
	}

	/**
	 * The task must be a CommonTask, since it is cast to read its status; a status of 2 is logged
	 * as an error and the task is not stored.
	 */
	public void putTask(int tid, AssigneeProvider task) {//添加了待办事
		if (((CommonTask) task).refreshStatus() == 2 /* TBD */) {
			Logger.log(Logger.levelError, "BMSOutting",
					" taskAdd() try to add task which is in draft");
			return;
		}

		synchronized (tasks) {
			tasks.put(tid, task);
		}
	}

	public void addNotice(BMSShortData bs) {//添加消息
		notices.add(bs);
	}

	public void setDefaultGroup(BmsGroup group) {
		defaultGroupId = group.getObjId();
	}

	public void putDraftTask(CommonTask task) {
		draftTasks.put(task.getObjId(), task);
	}

	public void copyFrom(Outting o) {//copy活动的信息
		if (o != null) {
			super.copyFrom(o);//copy公共部分
			removePicsNotIn(o);
		}
	}

	@Override
	public void dump(boolean updateOnly) {//测试
		DbDumper.log("BMSOutting.mTitle : " + title);
		DbDumper.log("BMSOutting.mStartDate : " + startDate);
		DbDumper.log("BMSOutting.mEndDate : " + endDate);
		DbDumper.log("BMSOutting.mCreateDate : " + createDate);
		DbDumper.log("BMSOutting.mPlace : " + place);
		DbDumper.log("BMSOutting.mDetail : " + detail);
		DbDumper.log("BMSOutting.mStatus : " + String.valueOf(status));
		DbDumper.log("BMSOutting.mImUpdated : " + String.valueOf(imUpdated));
		DbDumper.log("BMSOutting.mDetailUpdated : "
				+ String.valueOf(detailUpdated));
		DbDumper.log("BMSOutting.mMemberUpdated : "
				+ String.valueOf(memberUpdated));
		DbDumper.log("BMSOutting.mTaskUpdated : " + String.valueOf(taskUpdated));
		DbDumper.log("BMSOutting.mDecision : " + String.valueOf(decision));
		DbDumper.log("BMSOutting.mInvitor : " + String.valueOf(invitor));
		DbDumper.log("BMSOutting.mDefGrpId : "
				+ String.valueOf(defaultGroupId));
		DbDumper.log("BMSOutting.mPeople : ");
		people.dump(updateOnly);
		if (plans.size() == 0) {
			DbDumper.log("BMSOutting.mPlan : size = 0");
		} else {
			for (int i = 0; i < plans.size(); i++) {
				DbDumper.log(String.format("BMSOutting.mPlan[%d] : ", i));
				((Plan) plans.get(i)).dump(updateOnly);
			}
		}
		if (groups.size() == 0) {
			DbDumper.log("BMSOutting.mGroups : size = 0");
		} else {
			for (int i = 0; i < groups.size(); i++) {
				DbDumper.log(String.format("BMSOutting.mGroups[%d](key %d) : ",
						i, groups.keyAt(i)));
				((BmsGroup) groups.valueAt(i)).dump(updateOnly);
			}
		}
		if (tasks.size() == 0) {
			DbDumper.log("BMSOutting.mTasks : size = 0");
		} else {
			for (int i = 0; i < tasks.size(); i++) {
				DbDumper.log(String.format("BMSOutting.mTasks[%d](key %d) : ",
						i, tasks.keyAt(i)));
				((AssigneeProvider) tasks.valueAt(i)).dump(updateOnly);
			}
		}
		if (draftTasks.size() == 0) {
			DbDumper.log("BMSOutting.mDraftTasks : size = 0");
		} else {
			for (int i = 0; i < draftTasks.size(); i++) {
				DbDumper.log(String.format(
						"BMSOutting.mDraftTasks[%d](key %d) : ", i,
						draftTasks.keyAt(i)));
				((AssigneeProvider) draftTasks.valueAt(i)).dump(updateOnly);
			}
		}
		if (updateOnly == false) {
			DbDumper.log("BMSOutting.bNew : " + String.valueOf(isNew));
			DbDumper.log("BMSOutting.loopGrpIndex : "
					+ String.valueOf(loopGroupIndex));
			DbDumper.log("BMSOutting.invitees : " + invitees);
			if (notices.size() == 0) {
				DbDumper.log("BMSOutting.notices : size = 0");
			} else {
				for (int i = 0; i < notices.size(); i++) {
					DbDumper.log(String
							.format("BMSOutting.notices[%d] : ", i));
					((BMSShortData) notices.get(i)).dump(updateOnly);
				}
			}
		}
		super.dump(updateOnly);
	}

	/**
	 * The database task starts only when the flag really changes and autoSave is set, so setting
	 * true twice saves once; the other three flag setters work the same way.
	 */
	public void setImUpdated(boolean updated, boolean autoSave) {
		boolean changed = imUpdated == updated ? false : true;//判断活动是否需要更新

		imUpdated = updated;
		if (changed && autoSave) {//如有更新，立即更新
			MyApplication.getInstance().startDbTask(null, 0,
					36, null, this);
		}
	}

	public void mergeFrom(Outting o) {
		if (o != null) {
			super.mergeFrom(o);
			removePicsNotIn(o);
		}
	}
	
	/**
	 * Matches statusText against the Chinese or default status string array and uses the index as
	 * the status. If several entries match, the last one wins; if none match, status is unchanged.
	 * Null is ignored.
	 */
	public void setStatusFromText(String statusText, boolean local)
	{
		if (statusText == null) {
			return;
		}

		String[] strArray = MyApplication.getInstance().getResources()
				.getStringArray(
						local ? R.array.outting_status_str_zh
								: R.array.outting_status_str);

		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].compareTo(statusText) == 0) {
				setStatus(i);
			}
		}

		// TBD: all status should be defined
	}

	public void setDetailUpdated(boolean updated, boolean autoSave) {
		boolean changed = detailUpdated == updated ? false : true;// 判断活动详情是否修改

		detailUpdated = updated;
		if (changed && autoSave) {
			MyApplication.getInstance().startDbTask(null, 0,
					36, null, this);
		}
	}

	/**
	 * Uses status as an index into the chosen string array and returns "" when it is past the end.
	 */
	public String getStatusText(boolean local) {
		String[] strArray = MyApplication.getInstance().getResources()
				.getStringArray(
						local ? R.array.outting_status_str_zh
								: R.array.outting_status_str);
		return strArray.length <= status ? "" : strArray[status];
	}

	public void setMemberUpdated(boolean updated, boolean autoSave) {
		boolean changed = memberUpdated == updated ? false : true;// 判读活动参与者是否需要更新

		memberUpdated = updated;
		if (changed && autoSave) {
			MyApplication.getInstance().startDbTask(null, 0,
					36, null, this);
		}
	}

	public void setTaskUpdated(boolean updated, boolean autoSave) {
		boolean changed = taskUpdated == updated ? false : true;// 判断活动待办事是否需要更新

		taskUpdated = updated;
		if (changed && autoSave) {
			MyApplication.getInstance().startDbTask(null, 0,
					36, null, this);
		}
	}

	public void updateStatus(int statusCode) {
		setObjId(statusCode);
		DataStore.putActivity(this);// 更新活动列表
	}

	/**
	 * Status 3 makes this activity current if none is set or if the current one starts before this
	 * one, so the latest start wins. Status 4 clears the current activity when it is this one and
	 * looks for another with status 3.
	 */
	public void setStatus(int status) {
		this.status = status;

		if (status == 3 /*
						 * TBD: ACT_VALUE_STATUS_ONGOING, should be defined in
						 * shared folder
						 */) {
			if (DataStore.currentActivity == null) {
				DataStore.currentActivity = this;
			} else if (DataStore.currentActivity.startDate.before(startDate)) {
				DataStore.currentActivity = this;
			}
		} else if (status == 4 /*
								 * TBD: ACT_VALUE_STATUS_COMPLETED, should be
								 * defined in shared folder
								 */) {
			if (DataStore.currentActivity != null
					&& DataStore.currentActivity.matchesId(getObjId())) {
				DataStore.currentActivity = null;
				// The scan runs from the end, so the last assignment is the ongoing activity with
				// the lowest index; with statuses 3, 4, 3 at indexes 0 to 2, index 0 is chosen. If
				// none is ongoing, it stays null.
				for (int i = DataStore.activities.size() - 1; i >= 0; i--) {
					if (((Outting) DataStore.activities.valueAt(i)).getStatus() == 3) {
						DataStore.currentActivity = (Outting) DataStore.activities
								.valueAt(i);
					}
				}
			}
		}
	}

	/**
	 * Null, empty or unparsable input is ignored, bad JSON being logged. Entries that are not JSON
	 * objects are skipped, and each new plan starts at the activity's start date before mTime and
	 * mContent are applied.
	 */
	public void setPlans(String planJson) {
		if (planJson == null || planJson.length() == 0) {
			return;
		}

		JSONArray pjsonArray;
		try {
			pjsonArray = new JSONArray(planJson);
		} catch (JSONException e) {
			Logger.log(Logger.levelWarn, "BMSOutting", String.format(
					"setPlan(), failed to decode the JSON string: %s",
					planJson));
			return;
		}

		
		ArrayList newPlans = new ArrayList();
		for (int i =0; i < pjsonArray.length(); i++)
		{
			JSONObject pjson = pjsonArray.optJSONObject(i);
			if (pjson == null) {
				continue;
			}

			Plan plan = new Plan(this);
			
			plan.setTime(pjson.optString("mTime"));
			plan.setContent(pjson.optString("mContent"));
			newPlans.add(plan);
		}

		// An array with no usable objects, such as "[]", keeps the existing plans.
		if(newPlans.size() != 0) {
			plans = newPlans;
		}
	}
	
	/**
	 * Returns null when index is at or past the plan count.
	 */
	public Plan getPlan2(int index)
	{
		if(index < plans.size())
		{
			return (Plan) plans.get(index);	
		}
		
		return null;
	}

	/**
	 * Creates the date if needed, then parses RFC 3339 text; a parse failure is only logged.
	 */
	public void setStartDate(String startDateText) {
		if (startDate == null) {
			startDate = new DateTime();
		}

		try {
			startDate.parse3339(startDateText);
		} catch (TimeFormatException e) {
			Logger.log(Logger.levelWarn, "BMSOutting", String.format(
					"setStartDate failed to parse str: %s", startDateText));
		}
	}

	/**
	 * A null format gives RFC 3339 text, any other format is passed to DateTime.format, and a
	 * missing start date gives null.
	 */
	public String formatStartDate(String format) {
		return startDate != null ? (format == null ? startDate
				.format3339(true) : startDate.format(format)) : null;
	}

	/**
	 * Appends without checking for duplicates; adding 5 then 7 gives "5,7".
	 */
	public void addInvitee(int id) {//添加参与人员
		if (invitees == null) {
			invitees = String.valueOf(id);
		} else {
			invitees = invitees + "," + String.valueOf(id);
		}
	}

	/**
	 * Any code other than 0 or 1 is stored as 2.
	 */
	public void setDecisionCode(int decisionCode)//设置参与决定
	{
		if (decisionCode == 0) {
			decision = 0;
		} else if(decisionCode == 1) {
			decision = 1;
		} else {
			decision = 2;
		}
	}

	/**
	 * A missing end date starts at the current time; null text leaves it as it is, and a parse
	 * failure is only logged.
	 */
	public void setEndDate(String endDateText) //活动结束时间
	{
		if (endDate == null) {
			endDate = DateTime.now();//系统当前时间
		}

		if (endDateText != null) {
			try {
				endDate.parse3339(endDateText);
			} catch (TimeFormatException  e) {
				Logger.log(Logger.levelWarn, "BMSOutting", String.format(
						"setEndDate failed to parse str: %s", endDateText));
			}
		}
	}

	public void setDecision(int decision) {
		this.decision = decision;
	}

    /**
     * A missing create date is created first; null text leaves it, and a parse failure is only
     * logged.
     */
    public void setCreateDate(String createDateText) {//设置活动创建时间
    	if (createDate == null) {
    		createDate = new DateTime();//new dateTime
    	}
    	
    	if(createDateText != null) {
	    	try {
	    		createDate.parse3339(createDateText);//更新
	    	} catch (TimeFormatException  e) {
	    		Logger.log(Logger.levelWarn, "BMSOutting", String.format("setCreateDate failed to parse str: %s", createDateText));
	    	}
    	}
    }

	public void register() {
		DataStore.removeActivity(getObjId());
	}

	public void setInvitor(int invitor) {
		this.invitor = invitor;
	}
	public void setInvitees(String invitees) {
		this.invitees = invitees;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * An unknown gid does nothing. Otherwise the group becomes the default and every member id is
	 * added to it as a pending member.
	 */
	public void selectGroup(int gid) {
		BmsGroup bsgroup = (BmsGroup) groups.get(gid);
		if (bsgroup != null) {
			defaultGroupId = gid;
			   
			for (int i = 0; i < people.members.size(); i++) {
				bsgroup.addPendingMember(people.members.keyAt(i));
			}
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns null when there are no plans or a JSON error occurs; otherwise an array of {mTime,
	 * mContent} objects that setPlans can read back.
	 */
	public String getPlansJson() {
		if (plans == null || plans.size() == 0) {
			return null;
		}
		
		JSONArray jsonArray = new JSONArray();
		int i = 0;

		try {
			for (i =0; i < plans.size(); i++)
			{
				JSONObject json = new JSONObject();
				json.put("mTime", ((Plan) plans.get(i)).getTimeText());
				json.put("mContent", ((Plan) plans.get(i)).getContent());

				jsonArray.put(json);
			}
			
			return jsonArray.toString();
		} catch (JSONException e) {
			Logger.log(Logger.levelWarn, "BMSOutting",
					"getPlan() JSONException: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Removing the default group resets defaultGroupId to 0.
	 */
	public void removeGroup(int gid) {
		synchronized (groups) {
			groups.delete(gid);
		}

		if (gid == defaultGroupId) {
			defaultGroupId = 0;
		}
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public BmsGroup getGroup(int gid) {
		return (BmsGroup) groups.get(gid);
	}

	/**
	 * Numbers plans from 1, each followed by its display text; with no plans it falls back to a
	 * start and end entry built by buildDefaultPlan.
	 */
	public String getPlansText() {
		String planText = "";
		for(int i = 0; i < plans.size(); i ++)
		{
			planText +=  String.valueOf(i +1) + ". " + ((Plan) plans.get(i)).getDisplayText() + "\n";
		}
		if (planText.length() == 0) {
			planText = buildDefaultPlan();
		}

		return planText;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * groupTitle must not be null, since equals is called on it; returns the first group whose IM
	 * group name matches, or null.
	 */
	public BmsGroup findGroupByTitle(String groupTitle) {
		BmsGroup groupFound = null;
		for (int i = 0; i < groups.size(); i++) {
			if (groupTitle.equals(((BmsGroup) groups.valueAt(i)).imGroup.name)) {
				groupFound = (BmsGroup) groups.valueAt(i);
				break;
			}
		}

		return groupFound;
	}

	/**
	 * Two entries, the formatted start date and the formatted end date, each with a fixed Chinese
	 * label.
	 */
	protected String buildDefaultPlan() {
		String plan = "1. " + AppUtils.formatDateTime(startDate) + "\n  活动开始\n";
		plan += "2. " + AppUtils.formatDateTime(endDate) + "\n  活动结束\n";
		return plan;
	}

	public void removeTask(int tid) {
		synchronized (tasks) {
			tasks.delete(tid);
		}
	}


	public int getPlanCount() {
		return plans.size();
	}

	public AssigneeProvider getTask(int tid) {
		return ((AssigneeProvider) tasks.get(tid));
	}

	/**
	 * Unlike getStartDate, this returns null instead of filling in the current time.
	 */
	public String getStartDateText() {
		return startDate != null ? startDate.format3339(false) : null;
	}

	public void removeDraftTask(int tid) {
		draftTasks.delete(tid);
	}

	public AssigneeProvider getDraftTask(int tid) {
		return ((AssigneeProvider) draftTasks.get(tid));
	}

	/**
	 * Fills a missing start date with the current time, so this never returns null.
	 */
	public DateTime getStartDate() {
		if(startDate == null)
		{
			startDate = DateTime.now();
		}
		return startDate;
	}

	public String getEndDateText() {
		return endDate != null ? endDate.format3339(false) : null;
	}


	// whether the user has an admin role in this activity
	public boolean hasAdminRole(int userId) {
		boolean isAdmin = false;
		// Only members with access 2 or 3 count; a non-member gives false.
		if (people.hasMember(userId)) {
			if (people.getMember(userId).access == 2) {
				isAdmin = true;
			} else if(people.getMember(userId).access == 3){
				isAdmin = true ;
			}
		}
		return isAdmin;
	}

	/**
	 * Fills a missing end date with the current time, so this never returns null.
	 */
	public DateTime getEndDate() {
		if(endDate == null)
		{
			endDate = DateTime.now();
		}
		
		return endDate;
	}

	public String getCreateDateText() {
		return createDate != null ? createDate.format3339(false) : null;
	}

	public String getInvitees() {
		return invitees;
	}

	public void clearInvitees() {
		invitees = null;
	}

	public String getTitle() {
		return title;
	}

	public String getPlace() {
		return place;
	}
}
