/*
 * Front end for the app's server calls. Each public method wraps its arguments in one request
 * object from this package, usually gives that object the caller's Handler and message tag through
 * needReport, and submits it to a shared thread pool. The method returns before any network work
 * is done. None of the methods return a value, so any result has to reach the caller through the
 * handler given to the request. Three methods skip needReport when the handler is null.
 * getTaskFullUpdate passes the handler to its constructor instead. getCheckListStatus can answer
 * straight away without a request.
 */
package com.bellenix.app.noneui.VBTSAPI;

import android.os.Handler;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.LoopCounter;
import com.bellenix.app.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VbtsAPIManager {

	/**
	 * A cached pool starts a new thread whenever no idle one is free and reuses idle ones. So
	 * there is no cap on concurrent requests. Two calls made back to back may run in parallel and
	 * finish in either order. A request that must follow another has to be started from the first
	 * one's handler message. Nothing in this class shuts the pool down.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * The group, the conference flag and massage go to RtvInviteJoin in that order.
	 */
	public void RtvInvite(Handler handler, int messageTag, BmsGroup group, boolean isConference, String massage){
		RtvInviteJoin rtv = new RtvInviteJoin(group, isConference, massage);
		rtv.needReport(handler, messageTag);
		pool.execute(rtv);
	}
	
	/**
	 * Only the group is given to RtvIsEnabled.
	 */
	public void RtvOnline(Handler handler, int messageTag, BmsGroup group){
		RtvIsEnabled online = new RtvIsEnabled(group);
		online.needReport(handler, messageTag);
		pool.execute(online);
	}
	
	/**
	 * Uses TaskUpdateAssigneeState, not the TaskUpdateAssignees that assignTask sends. The task
	 * and the three notification arguments keep their order.
	 */
	public void acceptTask(Handler handler, int messageTag, CommonTask task, boolean requireNotification, String memo, boolean require_reply){
		TaskUpdateAssigneeState state = new TaskUpdateAssigneeState(task, requireNotification, memo, require_reply);
		state.needReport(handler, messageTag);
		pool.execute(state);
	}
	
	public void activityCreate(Handler handler, int messageTag, Outting toCreate, boolean requireNotification, String memo, boolean require_reply){
		ActivityCreate createOutting = new ActivityCreate(toCreate, requireNotification, memo, require_reply);
		createOutting.needReport(handler, messageTag);
		pool.execute(createOutting);
	}
	
	/**
	 * The friend profile and the notification arguments go to FriendshipAdd as given. delFriend
	 * and friendshipRelpy build their requests the same way.
	 */
	public void addFriend(Handler handler, int messageTag, UserProfile friend, boolean requireNotification, String memo, boolean require_reply){
		FriendshipAdd addFriend = new FriendshipAdd(friend, requireNotification, memo, require_reply);
		addFriend.needReport(handler, messageTag);
		pool.execute(addFriend);
	}
	
	/**
	 * The group comes before messageTag here, as in createGroup, deleteGroup, exitGroup and
	 * rmGroupMember. Most other methods take the tag second. The types differ, so the compiler
	 * catches a swapped call.
	 */
	public void addGroupMember(Handler handler, BmsGroup toAddToGroup, int messageTag, boolean requireNotification, String memo, boolean require_reply){
		GroupAddUser addUser = new GroupAddUser(toAddToGroup, requireNotification, memo, require_reply);
		addUser.needReport(handler, messageTag);
		pool.execute(addUser);
	}
	
	/**
	 * Both the bill and the BillTask that holds it are passed. updateBill and delBill use the same
	 * shape with BillUpdate and BillDelete.
	 */
	public void addNewBill(Handler handler, int messageTag, Bill billToAdd, BillTask inThisTask,boolean requireNotification, String memo, boolean require_reply){
		BillAdd addBill = new BillAdd(billToAdd,inThisTask, requireNotification, memo, require_reply);
		addBill.needReport(handler, messageTag);
		pool.execute(addBill);
	}
	
	public void assignTask(Handler handler, int messageTag, CommonTask task, boolean requireNotification, String memo, boolean require_reply){
		TaskUpdateAssignees assignees = new TaskUpdateAssignees(task, requireNotification, memo, require_reply);
		assignees.needReport(handler, messageTag);
		pool.execute(assignees);
	}
	
	/**
	 * No credentials are passed in; AuthLogin is built with no arguments. authRegister and
	 * checkVersion are built the same way.
	 */
	public void authLogin(Handler handler, int messageTag){
		AuthLogin login = new AuthLogin();
		login.needReport(handler, messageTag);
		pool.execute(login);
	}
	
	/**
	 * The caller's LoopCounter instance goes to AuthLogout as is, so the caller and the request
	 * share the same object.
	 */
	public void authLogout(Handler handler, int messageTag,LoopCounter counter){
		AuthLogout logout = new AuthLogout(counter);
		logout.needReport(handler, messageTag);
		pool.execute(logout);
	}
	
	public void authRegister(Handler handler, int messageTag){
		AuthRegister register = new AuthRegister();
		register.needReport(handler, messageTag);
		pool.execute(register);
	}
	
	/**
	 * nextStatus is forwarded unchanged. A caller that does not want the outcome reported can pass
	 * a null handler.
	 */
	public void changeOutingStatus(Handler handler, int messageTag, Outting outing, int nextStatus, boolean requireNotification, String apnsMsg, boolean require_reply){
		ActivityChangeState state = new ActivityChangeState(outing, nextStatus, requireNotification, apnsMsg, require_reply);
		// needReport is called only with a real handler; the request runs either way.
		if( handler != null)
			state.needReport(handler, messageTag);
		pool.execute(state);
	}
	
	/**
	 * Only the new password is given to AccountChangePwd.
	 */
	public void changePwd(Handler handler, int messageTag, String newPwd){
		AccountChangePwd changePwd = new AccountChangePwd(newPwd);
		changePwd.needReport(handler, messageTag);
		pool.execute(changePwd);
	}
	
	/**
	 * CheckInChecked records a check-in, while checkInTaskStatus below sends CheckInGetStatus for
	 * the same kind of task.
	 */
	public void checkInTaskChkIn(Handler handler, int messageTag, CheckInTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckInChecked chkin = new CheckInChecked(self, requireNotification, memo, require_reply);
		chkin.needReport(handler, messageTag);
		pool.execute(chkin);
	}
	
	public void checkInTaskStatus(Handler handler, int messageTag, CheckInTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckInGetStatus checkInGet = new CheckInGetStatus(self, requireNotification, memo, require_reply);
		checkInGet.needReport(handler, messageTag);
		pool.execute(checkInGet);
	}
	
	public void checkVersion(Handler handler, int messageTag){
		MiscCheckVersion misc = new MiscCheckVersion();
		misc.needReport(handler, messageTag);
		pool.execute(misc);
	}
	
	/**
	 * Sends TaskCloseTask. deleteTask sends TaskDelete even though its local is also named
	 * closeTask.
	 */
	public void closeTask(Handler handler, int messageTag, CommonTask task, boolean requireNotification, String memo, boolean require_reply){
		TaskCloseTask closeTask = new TaskCloseTask(task, requireNotification, memo, require_reply);
		closeTask.needReport(handler, messageTag);
		pool.execute(closeTask);
	}
	
	/**
	 * Each create method takes the new object of its own task type: BillTaskCreate, CheckInCreate,
	 * CheckListCreate, TaskCreate and VoteCreate. They share the same three notification
	 * arguments.
	 */
	public void createBillTask(Handler handler, int messageTag, BillTask newTask, boolean requireNotification, String memo, boolean require_reply){
		BillTaskCreate billTask = new BillTaskCreate(newTask, requireNotification, memo, require_reply);
		billTask.needReport(handler, messageTag);
		pool.execute(billTask);
	}
	
	public void createCheckInTask(Handler handler, int messageTag, CheckInTask newTask, boolean requireNotification, String memo, boolean require_reply){
		CheckInCreate checkIn = new CheckInCreate(newTask, requireNotification, memo, require_reply);
		checkIn.needReport(handler, messageTag);
		pool.execute(checkIn);
	}
	
	public void createCheckList(Handler handler, int messageTag, CheckListTask newTask, boolean requireNotification, String memo, boolean require_reply){
		CheckListCreate checkList = new CheckListCreate(newTask, requireNotification, memo, require_reply);
		checkList.needReport(handler, messageTag);
		pool.execute(checkList);
	}
	
	public void createCommonTask(Handler handler, int messageTag, CommonTask newTask, boolean requireNotification, String memo, boolean require_reply){
		TaskCreate task = new TaskCreate(newTask, requireNotification, memo, require_reply);
		task.needReport(handler, messageTag);
		pool.execute(task);
	}
	
	/**
	 * GroupCreate gets the new group and the notification arguments. As in the other group
	 * methods, the group comes before messageTag.
	 */
	public void createGroup(Handler handler, BmsGroup newGroup, int messageTag, boolean requireNotification, String memo, boolean require_reply){
		GroupCreate group = new GroupCreate(newGroup, requireNotification, memo, require_reply);
		group.needReport(handler, messageTag);
		pool.execute(group);
	}
	
	public void createVoteTask(Handler handler, int messageTag, VoteTask newTask, boolean requireNotification, String memo, boolean require_reply){
		VoteCreate vote = new VoteCreate(newTask, requireNotification, memo, require_reply);
		vote.needReport(handler, messageTag);
		pool.execute(vote);
	}
	
	public void delBill(Handler handler, int messageTag, Bill billToDel, BillTask inThisTask,boolean requireNotification, String memo, boolean require_reply){
		BillDelete delBill = new BillDelete(billToDel,inThisTask, requireNotification, memo, require_reply);
		delBill.needReport(handler, messageTag);
		pool.execute(delBill);
	}
	
	public void delFriend(Handler handler, int messageTag, UserProfile friend, boolean requireNotification, String memo, boolean require_reply){
		FriendshipDelete delFriend = new FriendshipDelete(friend, requireNotification, memo, require_reply);
		delFriend.needReport(handler, messageTag);
		pool.execute(delFriend);
	}
	
	public void deleteGroup(Handler handler, BmsGroup group, int messageTag, boolean requireNotification, String memo, boolean require_reply){
		GroupDelete delete = new GroupDelete(group, requireNotification, memo, require_reply);
		delete.needReport(handler, messageTag);
		pool.execute(delete);
	}
	
	public void deleteTask(Handler handler, int messageTag, CommonTask task, boolean requireNotification, String memo, boolean require_reply){
		TaskDelete closeTask = new TaskDelete(task, requireNotification, memo, require_reply);
		closeTask.needReport(handler, messageTag);
		pool.execute(closeTask);
	}
	
	public void exitGroup(Handler handler,BmsGroup outGroup, int messageTag, boolean requireNotification, String memo, boolean require_reply){
		GroupExit exit = new GroupExit(outGroup, requireNotification, memo, require_reply);
		exit.needReport(handler, messageTag);
		pool.execute(exit);
	}
	
	/**
	 * AuthExtendToken is built with no arguments, like AuthLogin.
	 */
	public void extendToken(Handler handler, int messageTag){
		AuthExtendToken extendToken = new AuthExtendToken();
		extendToken.needReport(handler, messageTag);
		pool.execute(extendToken);
	}
	
	/**
	 * The constructor takes msg before title, the reverse of this method's parameter order. Both
	 * are Strings, so a swap would still compile; keep the two orders matched when changing either
	 * signature.
	 */
	public void feedback(Handler handler, int messageTag,UserProfile me, String title, String msg){
		UserFeedback feedback = new UserFeedback(me, msg, title);
		feedback.needReport(handler, messageTag);
		pool.execute(feedback);
	}
	
	public void friendshipRelpy(Handler handler, int messageTag, UserProfile friend, boolean requireNotification, String memo, boolean require_reply){
		FriendshipReply reply = new FriendshipReply(friend, requireNotification, memo, require_reply);
		reply.needReport(handler, messageTag);
		pool.execute(reply);
	}
	
	/**
	 * An objId of 0 only writes a debug log line. The request is still built and submitted with
	 * that user.
	 */
	public void getAccountProfile(Handler handler, int messageTag, UserProfile user){
		if( user.getObjId() == 0)
			Logger.log(Logger.levelDebug, "debug", "caught it.");
		AccountGetProfile getProfile = new AccountGetProfile(user);
		getProfile.needReport(handler, messageTag);
		pool.execute(getProfile);
	}
	
	/**
	 * Fetches the task's bills with BillListAll. getBillTaskSummary uses BillReportQuery, and
	 * getBillTaskDetail uses BillTaskGet built from the task alone.
	 */
	public void getAllBills(Handler handler, int messageTag, BillTask downloadTask, boolean requireNotification, String memo, boolean require_reply){
		BillListAll listAll = new BillListAll(downloadTask, requireNotification, memo, require_reply);
		listAll.needReport(handler, messageTag);
		pool.execute(listAll);
	}
	
	public void getBillTaskDetail(Handler handler, int messageTag, BillTask self, boolean requireNotification, String memo, boolean require_reply){
		BillTaskGet dowloadTask = new BillTaskGet(self);
		dowloadTask.needReport(handler, messageTag);
		pool.execute(dowloadTask);
	}
	
	public void getBillTaskSummary(Handler handler, int messageTag, BillTask self, boolean requireNotification, String memo, boolean require_reply){
		BillReportQuery query = new BillReportQuery(self, requireNotification, memo, require_reply);
		query.needReport(handler, messageTag);
		pool.execute(query);
	}
	
	public void getCheckListDetail(Handler handler, int messageTag, CheckListTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckListTaskGetFullInfo info = new CheckListTaskGetFullInfo(self);
		info.needReport(handler, messageTag);
		pool.execute(info);
	}
	
	/**
	 * Checks whether the list exists on the server before any network work.
	 */
	public void getCheckListStatus(Handler handler, int messageTag, CheckListTask self, boolean requireNotification, String memo, boolean require_reply){
		if( !self.isOnServer())
		{
			// A list not yet on the server gets an immediate reply: arg1 and arg2 are 0 and obj is
			// the list itself, posted to the handler's queue from the calling thread. The handler
			// must be non-null on this path.
			handler.obtainMessage(messageTag, 0, 0, self).sendToTarget();
		}
		else{
			CheckListCheckStatus status = new CheckListCheckStatus(self, requireNotification, memo, require_reply);
			status.needReport(handler, messageTag);
			pool.execute(status);
		}
	}
	
	/**
	 * CheckInShow gets the task and the notification arguments; getCommonTaskDetail and
	 * getVoteDetail follow the same pattern.
	 */
	public void getCheckinDetail(Handler handler, int messageTag, CheckInTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckInShow show = new CheckInShow(self, requireNotification, memo, require_reply);
		show.needReport(handler, messageTag);
		pool.execute(show);
	}
	
	public void getCommonTaskDetail(Handler handler, int messageTag, CommonTask self, boolean requireNotification, String memo, boolean require_reply){
		TaskGetInfo info = new TaskGetInfo(self, requireNotification, memo, require_reply);
		info.needReport(handler, messageTag);
		pool.execute(info);
	}
	
	/**
	 * FriendshipDetail is built from the profile alone.
	 */
	public void getFriendDetail(Handler handler, int messageTag, UserProfile self){
		FriendshipDetail detail = new FriendshipDetail(self);
		detail.needReport(handler, messageTag);
		pool.execute(detail);
	}
	
	/**
	 * GroupDetail takes the group after messageTag, unlike the other group methods above.
	 */
	public void getGroupDetail(Handler handler, int messageTag, BmsGroup group, boolean requireNotification, String memo, boolean require_reply){
		GroupDetail detail = new GroupDetail(group, requireNotification, memo, require_reply);
		detail.needReport(handler, messageTag);
		pool.execute(detail);
	}
	
	/**
	 * UserShow reads the profile's id, login name or phone in its constructor, which runs here on
	 * the calling thread. The profile must hold one of them before this call.
	 */
	public void getOtherPeopleDetail(Handler handler, int messageTag, UserProfile user){
		UserShow show = new UserShow(user);
		show.needReport(handler, messageTag);
		pool.execute(show);
	}
	
	/**
	 * name must be "uid" or "phone" for value to be sent, as uids or phones. target plays no part
	 * in the request; it only comes back through getRetObj.
	 */
	public void getOthersPeople(Handler handler, int messageTag, String name, String value, BmsObject target){
		UserShowBatch show = new UserShowBatch(name, value, target);
		show.needReport(handler, messageTag);
		pool.execute(show);
	}
	
	public void getOutingDetail(Handler handler, int messageTag, Outting outting, boolean requireNotification, String memo, boolean require_reply){
		ActivityDetail detail = new ActivityDetail(outting, requireNotification, memo, require_reply);
		detail.needReport(handler, messageTag);
		pool.execute(detail);
	}
	
	/**
	 * There is no needReport call here: the handler and tag go into the TaskGetFullUpdate
	 * constructor, so any reporting is left to that class.
	 */
	public void getTaskFullUpdate(Handler handler, int messageTag, CommonTask self){
		TaskGetFullUpdate update = new TaskGetFullUpdate(handler,messageTag,self);
		pool.execute(update);
	}
	
	public void getVoteDetail(Handler handler, int messageTag, VoteTask task, boolean requireNotification, String memo, boolean require_reply){
		VoteGetDetail detail = new VoteGetDetail(task, requireNotification, memo, require_reply);
		detail.needReport(handler, messageTag);
		pool.execute(detail);
	}
	
	/**
	 * AuthRegisterCode gets the user profile and the message text.
	 */
	public void invite_friend(Handler handler, int messageTag, UserProfile user, String message){
		AuthRegisterCode register = new AuthRegisterCode(user, message);
		register.needReport(handler, messageTag);
		pool.execute(register);
	}
	
	/**
	 * RtvLogoff needs only the group. logonRTV below also passes the bitrate, profile, orientation
	 * and nickname unchanged.
	 */
	public void logoffRTV(Handler handler, int messageTag,BmsGroup group){
		RtvLogoff logoff = new RtvLogoff(group);
		logoff.needReport(handler, messageTag);
		pool.execute(logoff);
	}
	
	public void logonRTV(Handler handler, int messageTag, BmsGroup myGroup, int bitrate,int profile,int orientation, String nickname){
		RtvLogon logon = new RtvLogon(myGroup, bitrate, profile, orientation, nickname);
		logon.needReport(handler, messageTag);
		pool.execute(logon);
	}
	
	/**
	 * ActivityDelete gets the outing and the notification arguments; outingQuit sends ActivityExit
	 * the same way.
	 */
	public void outingDel(Handler handler, int messageTag, Outting outing, boolean requireNotification, String memo, boolean require_reply){
		ActivityDelete deleteOuting = new ActivityDelete(outing, requireNotification, memo, require_reply);
		deleteOuting.needReport(handler, messageTag);
		pool.execute(deleteOuting);
	}
	
	/**
	 * The uids string goes to ActivityInvite as is; this method does no parsing or checking.
	 */
	public void outingInvite(Handler handler, int messageTag, Outting outing, String uids, boolean requireNotification, String memo, boolean require_reply){
		ActivityInvite invite = new ActivityInvite(outing, uids, requireNotification, memo, require_reply);
		invite.needReport(handler, messageTag);
		pool.execute(invite);
	}
	
	public void outingQuit(Handler handler, int messageTag, Outting outing, boolean requireNotification, String memo, boolean require_reply){
		ActivityExit exit = new ActivityExit(outing, requireNotification, memo, require_reply);
		exit.needReport(handler, messageTag);
		pool.execute(exit);
	}
	
	/**
	 * needReply fills the second constructor slot, where the sibling methods pass
	 * requireNotification. A null handler skips needReport, as in outingUpdate.
	 */
	public void outingReply(Handler handler, int messageTag, Outting outing, boolean needReply, String memo, boolean require_reply){
		ActivityReply reply = new ActivityReply(outing, needReply, memo, require_reply);
		if( handler != null)
			reply.needReport(handler, messageTag);
		pool.execute(reply);
	}
	
	public void outingUpdate(Handler handler, int messageTag, Outting outing, boolean requireNotification, String memo, boolean require_reply){
		ActivityUpdate update = new ActivityUpdate(outing, requireNotification, memo, require_reply);
		if( handler != null)
			update.needReport(handler, messageTag);
		pool.execute(update);
	}
	/*
	 * 获取图片
	 */
	public void picDownload(Handler handler, int messageTag, BmsObject picTarget){
		// Accepts any BmsObject as the target, not just a user or group.
		PictureDownload pic = new PictureDownload(picTarget);
		pic.needReport(handler, messageTag);
		pool.execute(pic);
	}
	
	public void reportCheckList(Handler handler, int messageTag, CheckListTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckListReport report = new CheckListReport(self, requireNotification, memo, require_reply);
		report.needReport(handler, messageTag);
		pool.execute(report);
	}
	
	/**
	 * AccountRequestResetPwd gets only the login name. resetPwd later takes the phone number,
	 * reset token and new password together.
	 */
	public void requestResetPwd(Handler handler, int messageTag, String authLoginName){
		AccountRequestResetPwd request = new AccountRequestResetPwd(authLoginName);
		request.needReport(handler, messageTag);
		pool.execute(request);
	}
	
	public void resetPwd(Handler handler, int messageTag, String phoneNo, String resetToken, String newPwd){
		AccountResetPwd resetPwd = new AccountResetPwd(phoneNo, resetToken, newPwd);
		resetPwd.needReport(handler, messageTag);
		pool.execute(resetPwd);
	}
	
	/**
	 * GroupDelUser gets the group with its notification arguments, in the same order as
	 * GroupAddUser.
	 */
	public void rmGroupMember(Handler handler, BmsGroup inGroup, int messageTag, boolean requireNotification, String memo, boolean require_reply){
		GroupDelUser delUser = new GroupDelUser(inGroup, requireNotification, memo, require_reply);
		delUser.needReport(handler, messageTag);
		pool.execute(delUser);
	}
	
	/**
	 * Sends ActivityRoleAssign. updateOutingAdmin, despite its name, sends ActivityRoleQuery.
	 */
	public void setRole(Handler handler, int messageTag, Outting inOuting, boolean requireNotification, String memo, boolean require_reply){
		ActivityRoleAssign assign = new ActivityRoleAssign(inOuting, requireNotification, memo, require_reply);
		assign.needReport(handler, messageTag);
		pool.execute(assign);
	}
	
	public void syncGlobalTs(Handler handler, int messageTag){
		SyncGlobalTimestamp ts = new SyncGlobalTimestamp();
		ts.needReport(handler, messageTag);
		pool.execute(ts);
	}
	
	/**
	 * type and sync_from_ts are passed to SyncObjectTimestamp unchanged. syncGlobalTs above takes
	 * no arguments.
	 */
	public void syncObjectTimestamp(Handler handler, int messageTag, int type, int sync_from_ts){
		SyncObjectTimestamp ts = new SyncObjectTimestamp(type, sync_from_ts);
		ts.needReport(handler, messageTag);
		pool.execute(ts);
	}
	
	public void testTemplate(Handler handler, int messageTag, Outting outting, boolean requireNotification, String memo, boolean require_reply){
		TestTemplate test = new TestTemplate(outting, requireNotification, memo, require_reply);
		test.needReport(handler, messageTag);
		pool.execute(test);
	}
	
	/**
	 * AccountUpdateProfile gets the profile object itself.
	 */
	public void updateAccountProfile(Handler handler, int messageTag, UserProfile me){
		AccountUpdateProfile update = new AccountUpdateProfile(me);
		update.needReport(handler, messageTag);
		pool.execute(update);
	}
	
	public void updateBill(Handler handler, int messageTag, Bill billToAdd, BillTask inThisTask,boolean requireNotification, String memo, boolean require_reply){
		BillUpdate updateBill = new BillUpdate(billToAdd,inThisTask, requireNotification, memo, require_reply);
		updateBill.needReport(handler, messageTag);
		pool.execute(updateBill);
	}
	
	public void updateCheckList(Handler handler, int messageTag, CheckListTask self, boolean requireNotification, String memo, boolean require_reply){
		CheckListUpdate update = new CheckListUpdate(self, requireNotification, memo, require_reply);
		update.needReport(handler, messageTag);
		pool.execute(update);
	}
	
	public void updateOutingAdmin(Handler handler, int messageTag, Outting outing, boolean requireNotification, String memo, boolean require_reply){
		ActivityRoleQuery update = new ActivityRoleQuery(outing, requireNotification, memo, require_reply);
		update.needReport(handler, messageTag);
		pool.execute(update);
	}
	
	/**
	 * The file path, MIME type and file_consumed_type go to FileUpload unchanged.
	 */
	public void uploadFile(Handler handler, int messageTag, String filePathname, String mimeType, int file_consumed_type){
		FileUpload upload = new FileUpload(filePathname, mimeType, file_consumed_type);
		upload.needReport(handler, messageTag);
		pool.execute(upload);
	}
	
	/**
	 * VoteReply gets the vote task and the notification arguments, like the other vote methods.
	 */
	public void voteTaskDoVote(Handler handler, int messageTag, VoteTask self, boolean requireNotification, String memo, boolean require_reply){
		VoteReply vote = new VoteReply(self, requireNotification, memo, require_reply);
		vote.needReport(handler, messageTag);
		pool.execute(vote);
	}
}
