/*
 * Reports the local timestamps of cached outings, tasks, groups and logged-in friend profiles to
 * "/sync/report_ts", then brings the local cache in line with the server's reply. The constructor
 * picks the kinds from a bitmask and calls the get*TS methods; each one calls setTS to append one
 * JSON entry per object to tsItems. When the response is handled, RspParams.doSync sorts the
 * returned entries by ts_type into four RetTS lists. It then runs syncProfile, syncOuting,
 * syncTask and syncGroup in that order, for the selected kinds only. Each step deletes, creates or
 * refreshes objects and fetches their details on the current thread, and a 201 from any detail
 * call skips all later steps; per-kind results go into syncStatus.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncObjectTimestamp extends HttpApi implements Runnable {
	/**
	 * Per-kind result flags (a outing, t task, g group, p profile). A flag stays false until its
	 * step runs, and the step leaves it true only if none of its detail calls returned a nonzero
	 * code.
	 */
	public class SyncStatus {
		public boolean sync_a;
		public boolean sync_t;
		public boolean sync_g;
		public boolean sync_p;
		
		public SyncStatus() {
			sync_a = sync_t = sync_g = sync_p = false;
		}
		
		/**
		 * Non-short-circuit OR of the four flags: true as soon as any step ended with all its
		 * detail calls succeeding, including a step whose list was empty.
		 */
		public boolean hasUpdate() {
			return (sync_a | sync_t | sync_g | sync_p);
		}
	}
	
	/**
	 * One decoded response entry: outingID from "a_id", id from "type_id", state, the server
	 * timestamp ts, and the task kind from "sub_t".
	 */
	class RetTS {
		int       outingID;
		int       id;
		String    state;
		long      ts;
		String    sub_type;
		
		RetTS() {
			outingID = 0;
			id = 0;
			state = null;
			ts = 0;
			sub_type = null;
		}
		
		/**
		 * compareTo == 0 is an exact, case-sensitive match; a null or unknown state makes all
		 * three predicates false, so the sync steps give such an entry neither the add nor the
		 * delete handling.
		 */
		public boolean isAdd() {
			return ( (state != null) && (state.compareTo("add") == 0) );
		}
		
		public boolean isDel() {
			return ( (state != null) && (state.compareTo("del") == 0) );
		}

		public boolean isUpdate() {
			return ( (state != null) && (state.compareTo("update") == 0) );
		}
	}
	
	/**
	 * Untyped lists of RetTS filled by doSync, one list per ts_type; each sync step walks only its
	 * own list.
	 */
	ArrayList    activityTS = new ArrayList();
	ArrayList    taskTS     = new ArrayList();
	ArrayList    groupTS    = new ArrayList();
	ArrayList    profileTS  = new ArrayList();
	
	/**
	 * Request payload built by setTS during construction and serialized once into the "items"
	 * parameter.
	 */
	JSONArray    tsItems = new JSONArray();
	
	/**
	 * Bitmask of SYNC_* flags that decides both which timestamps are reported and which steps
	 * doSync runs. For example, SYNC_TASK | SYNC_GROUP = 0x6 reports and syncs only tasks and
	 * groups, and skips profiles because neither SYNC_FRIEND_PROFILE nor SYNC_OUTING is set.
	 */
	int          needSyncType = 0;
	
	public static final int SYNC_OUTING             = 0x1;
	public static final int SYNC_TASK               = 0x2;
	public static final int SYNC_GROUP              = 0x4;
	public static final int SYNC_FRIEND_PROFILE     = 0x8;
	
	/**
	 * Base time for logTiming; it is set only when MyApplication.syncPaused is true at
	 * construction and otherwise stays 0.
	 */
	long startT = 0;
	
	/**
	 * Outing id that limits task and group work to one outing; 0 means every cached outing.
	 */
	int     aid = 0;
	
	SyncStatus syncStatus = new SyncStatus();
	
	public SyncObjectTimestamp(int syncType, int aid) {
		if (MyApplication.syncPaused) {
			startT = System.nanoTime();
		}

		API = "/sync/report_ts";
		setCommonReqParams();

		needSyncType = syncType;
		this.aid = aid;
		if ( (needSyncType & SYNC_OUTING) == SYNC_OUTING ) {
			getOutingTS();
		}
		if ( (needSyncType & SYNC_TASK) == SYNC_TASK ) {
			getTaskTS(aid);
		}
		if ( (needSyncType & SYNC_GROUP) == SYNC_GROUP ) {
			getGroupTS(aid);
		}
		// Profiles are also reported whenever outings are, matching doSync, which syncs profiles
		// before outings under the same condition.
		if ( (needSyncType & SYNC_FRIEND_PROFILE) == SYNC_FRIEND_PROFILE || (needSyncType & SYNC_OUTING) == SYNC_OUTING) {
			getProfileTS();
		}
		// The array is turned into a string here, so every get*TS call must come before this line
		// or its entries will not be sent.
		reqParams.put("items", tsItems.toString());
		
		rspParams = new RspParams();
		conn = new HttpConnPost(API, 1, false);
	}
	
	public SyncStatus getSyncStatus() {
		return syncStatus;
	}
	
	/**
	 * Adds one a_ts entry per cached outing; with no outings it still adds a single entry with
	 * type_id 0 and ts 0, so the kind is always present in the request.
	 */
	void getOutingTS() {
		int cnt = 0;
		
		for (int i = 0; i < DataStore.activities.size(); i++) {
			Outting out = (Outting) DataStore.activities.valueAt(i);
			
			setTS(out, 10);
			cnt++;
		}
		if (cnt == 0) {
			setTS(null, 10);
		}
	}

	/**
	 * If id names a cached outing, only that outing's tasks are reported; if id is 0 or not
	 * cached, tasks from every cached outing are. With no tasks found, one zero entry is sent.
	 */
	void getTaskTS(int id) {
		int cnt = 0;
		Outting activity = null;

		if (id != 0) {
			activity = (Outting) DataStore.activities.get(id);
		}
		if (activity != null) {
			for (int j = 0; j < activity.tasks.size(); j++) {
				CommonTask task = (CommonTask) activity.tasks.valueAt(j);
				
				setTS(task, 40);
				cnt++;
			}
		} else {
			for (int i = 0; i < DataStore.activities.size(); i++) {
				Outting out = (Outting) DataStore.activities.valueAt(i);

				for (int j = 0; j < out.tasks.size(); j++) {
					CommonTask task = (CommonTask) out.tasks.valueAt(j);

					setTS(task, 40);
					cnt++;
				}
			}
		}
		
		if (cnt == 0) {
			setTS(null, 40);
		}
	}

	/**
	 * Same selection as getTaskTS but over groups, with type code 30.
	 */
	void getGroupTS(int id) {
		int cnt = 0;
		Outting activity = null;

		if (id != 0) {
			activity = (Outting) DataStore.activities.get(id);
		}
		if (activity != null) {
			for (int j = 0; j < activity.groups.size(); j++) {
				BmsGroup grp = (BmsGroup) activity.groups.valueAt(j);
				
				setTS(grp, 30);
				cnt++;
			}
		} else {
			for (int i = 0; i < DataStore.activities.size(); i++) {
				Outting out = (Outting) DataStore.activities.valueAt(i);

				for (int j = 0; j < out.groups.size(); j++) {
					BmsGroup grp = (BmsGroup) out.groups.valueAt(j);

					setTS(grp, 30);
					cnt++;
				}
			}
		}
		
		if (cnt == 0) {
			setTS(null, 30);
		}
	}

	/**
	 * Skips the current user and any friend whose isLoggedIn() is false. For example, three
	 * friends, one being the user and one logged out, give one fp_ts entry; if all are skipped, a
	 * single zero entry is sent.
	 */
	void getProfileTS() {
		int cnt = 0;
		
		for (int i = 0; i < DataStore.friends.size(); i++) {
			UserProfile u = (UserProfile) DataStore.friends.valueAt(i);
			if (u.getObjId() == DataStore.getCurrentUserId()) {
				continue;
			}
			if (!((UserProfile)DataStore.friends.valueAt(i)).isLoggedIn()) {
				continue;
			}
			setTS((UserProfile)DataStore.friends.valueAt(i), 20);
			cnt++;
		}
		if (cnt == 0) {
			setTS(null, 20);
		}
	}
	
	/**
	 * Maps the type code 10→a_ts, 20→fp_ts, 30→g_ts, 40→t_ts; any other code leaves out ts_type. A
	 * null object writes type_id 0 and ts 0. On a JSONException the entry is only logged and is
	 * not appended.
	 */
	void setTS(BmsObject o, int type) {
		JSONObject t = new JSONObject();
		
		try {
			switch (type) {
			case 10:
				t.put("ts_type", "a_ts");
				break;
			case 20:
				t.put("ts_type", "fp_ts");
				break;
			case 30:
				t.put("ts_type", "g_ts");
				break;
			case 40:
				t.put("ts_type", "t_ts");
				break;
			}
			if (o != null) {
				t.put("type_id", o.getObjId());
				t.put("ts", o.getLocalTimeStamp());
			} else {
				t.put("type_id", 0);
				t.put("ts", 0);
			}
			tsItems.put(t);
		} catch (JSONException e) {
			Logger.log(Logger.logTag, "SyncObjectTimestamp", "setTS() exception: " + e.getMessage());
		} 
	}
	
	/**
	 * Reconciles friend profiles. "del" entries are applied whatever their ts; other entries need
	 * ts > 0. "add" creates a UserProfile only when none is cached, and any other state needs a
	 * cached profile. Each remaining profile gets its timestamp refreshed and FriendshipDetail run
	 * synchronously. Returns false only on a 201, which makes doSync stop.
	 */
	boolean syncProfile() {
		int i = 0;
		boolean synced = true;

		for (i = 0; i < profileTS.size(); i++) {
			RetTS ts = (RetTS)profileTS.get(i);

			UserProfile profile = DataStore.getFriend(ts.id);
			// The current user's id is only logged here; the entry is still processed below.
			if (ts.id == DataStore.getCurrentUserId()) {
				Logger.log(Logger.logTag, "SyncObjectTimestamp", "syncProfile, should not sync me.");
			}
			if (ts.isDel()) {
				if (profile == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncProfile, can not find id %d to del.", ts.id));
					continue;
				}
				// The timestamp and display copy are refreshed before the database delete, in that
				// order.
				profile.refreshTimeStamp(ts.ts, true);
				profile.refreshDisplayCopy();

				MyApplication.getInstance();
				MyApplication.dbHelper.deleteObject(profile);
				continue;
			}
			// Non-delete entries without a positive timestamp are skipped.
			if (ts.ts <= 0) {
				continue;
			}
			
			if (ts.isAdd()) {
				if (profile != null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncProfile, id %d is not new, old %d.", ts.id, profile.getObjId()));
				} else {
					profile = new UserProfile();
					profile.setObjId(ts.id);
				}
			} else {
				if (profile == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncProfile, can not find id %d to update.", ts.id));
				}
			}
			if (profile == null) {
				continue;
			}
			profile.refreshTimeStamp(ts.ts, false);

			// run() executes on this thread, so profiles are fetched one after another before the
			// loop moves on.
			FriendshipDetail fd = new FriendshipDetail(profile);
			fd.run();
			if (fd.getRetCode() != 0) {
				// 201 stops the remaining sync steps; other errors only mark this step as not synced
				if (fd.getRetCode() == 201) {
					syncStatus.sync_p = false;
					return false;
				} else {
					synced = false;
				}
			}
		}

		// Also true when profileTS is empty; no detail call failed.
		syncStatus.sync_p = synced;
		return true;
	}

	/**
	 * Same pattern as syncProfile for outings. A deleted outing is register()ed and
	 * timestamp-refreshed before deleteOuting. Each kept outing is flagged with
	 * setDetailUpdated(true, true) before ActivityDetail runs. A 201 returns false with sync_a
	 * false; other failures only clear sync_a at the end.
	 */
	boolean syncOuting() {
		int i = 0;
		boolean synced = true;

		for (i = 0; i < activityTS.size(); i++) {
			if (MyApplication.syncPaused) {
				MyApplication.getInstance().logTiming(String.format("syncOuting - by #%d", i), startT);
			}

			RetTS ts = (RetTS)activityTS.get(i);

			Outting activity = (Outting) DataStore.activities.get(ts.id);

			if (ts.isDel()) {
				if (activity == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncOuting, can not find id %d to del.", ts.id));
					continue;
				}
				activity.register();
				
				activity.refreshTimeStamp(ts.ts, true);

				MyApplication.getInstance();
				MyApplication.dbHelper.deleteOuting(activity);
				continue;
			}
			if (ts.ts <= 0) {
				continue;
			}

			if (ts.isAdd()) {
				if (activity != null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncOuting, id %d is not new add.", ts.id));
				} else {
					// The new outing gets the entry's id; ActivityDetail below loads its content.
					activity = new Outting(0);
					activity.setObjId(ts.id);
				}
			}
			if (ts.isUpdate()) {
				if (activity == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncOuting, can not find id %d to update.", ts.id));
				}
			}
			if (activity == null) {
				continue;
			}
			activity.refreshTimeStamp(ts.ts, false);
			activity.setDetailUpdated(true, true);

			ActivityDetail ad = new ActivityDetail(activity, false, null, false);
			ad.run();
			if (ad.getRetCode() != 0) {
				if (ad.getRetCode() == 201) {
					syncStatus.sync_a = false;
					return false;
				} else {
					synced = false;
				}
			}			
		}

		syncStatus.sync_a = synced;
		return true;
	}

	/**
	 * Same pattern for tasks. When aid is nonzero, entries for other outings are skipped. Tasks
	 * are looked up by (outingID, id). Deletes call unlink4 before deleteObject. The owning outing
	 * is marked with setTaskUpdated before TaskGetFullUpdate runs.
	 */
	boolean syncTask() {
		int i = 0;
		boolean synced = true;

		for (i = 0; i < taskTS.size(); i++) {
			RetTS ts = (RetTS)taskTS.get(i);
			if ( (aid != 0) && (aid != ts.outingID) ) {
				continue;
			}

			CommonTask task = (CommonTask) DataStore.getActivityItem(ts.outingID, ts.id);

			if (ts.isDel()) {
				if (task == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncTask, cannot find tid %d in oid %d to del.", ts.id, ts.outingID));
					continue;
				}
				task.refreshTimeStamp(ts.ts, true);

				task.unlink4();

				MyApplication.getInstance();
				MyApplication.dbHelper.deleteObject(task);
				continue;
			}
			if (ts.ts <= 0) {
				continue;
			}

			if (ts.isAdd()) {
				if (task != null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncTask, tid %d in oid %d is not new add.", ts.id, ts.outingID));
				}
				// For each of the five known sub_types a fresh task replaces any cached one for
				// this iteration. An unrecognised sub_type keeps whatever was found, possibly
				// null, and a null skips the entry below.
				switch (ts.sub_type) {
				case "base":
					task = new CommonTask(ts.outingID);
					break;
				case "checkin":
					task = new CheckInTask(ts.outingID);
					break;
				case "bill":
					task = new BillTask(ts.outingID);
					break;
				case "checklist":
					task = new CheckListTask(ts.outingID);
					break;
				case "vote":
					task = new VoteTask(ts.outingID);
					break;
				}
				if (task != null) {
					task.setObjId(ts.id);
				}
			}
			if (ts.isUpdate()) {
				if (task == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncTask, cannot find tid %d in oid %d to update.", ts.id, ts.outingID));
				}
			}
			if (task == null) {
				continue;
			}

			task.refreshTimeStamp(ts.ts, false);

			// The task's timestamp has already been refreshed at this point, even if the outing
			// turns out to be missing and the entry is skipped.
			Outting activity = (Outting) DataStore.activities.get(ts.outingID);
			if (activity == null) {
				Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncTask, no found outing for id %d for tid %d.", ts.outingID, ts.id));
				continue;
			}
			activity.setTaskUpdated(true, true);
			
			TaskGetFullUpdate tu = new TaskGetFullUpdate(null, 0, task);
			tu.run();
			if (tu.getRetCode() != 0) {
				if (tu.getRetCode() == 201) {
					syncStatus.sync_t = false;
					return false;
				} else {
					synced = false;
				}
			}
		}
		syncStatus.sync_t = synced;
		return true;
	}

	/**
	 * Same pattern for groups. Unlike tasks, "add" keeps an already cached group and creates one
	 * only when none exists. Deletes call unlink2 before deleteObject. The owning outing is marked
	 * with setImUpdated before GroupDetail runs.
	 */
	boolean syncGroup() {
		int i = 0;
		boolean synced = true;

		for (i = 0; i < groupTS.size(); i++) {
			RetTS ts = (RetTS)groupTS.get(i);
			if ( (aid != 0) && (aid != ts.outingID) ) {
				continue;
			}

			BmsGroup group = (BmsGroup) DataStore.getActivityDetail(ts.outingID, ts.id);

			if (ts.isDel()) {
				if (group == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncGroup, cannot find gid %d in oid %d to del.", ts.id, ts.outingID));
					continue;
				}
				group.refreshTimeStamp(ts.ts, true);
				group.unlink2();

				MyApplication.getInstance();
				MyApplication.dbHelper.deleteObject(group);
				continue;
			}
			if (ts.ts <= 0) {
				continue;
			}

			if (ts.isAdd()) {
				if (group == null) {
					group = new BmsGroup(ts.outingID);
					group.setObjId(ts.id);
				}
			}
			if (ts.isUpdate()) {
				if (group == null) {
					Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncGroup, cannot find gid %d in oid %d to update.", ts.id, ts.outingID));
				}
			}
			if (group == null) {
				continue;
			}

			group.refreshTimeStamp(ts.ts, false);

			Outting activity = (Outting) DataStore.activities.get(ts.outingID);
			if (activity == null) {
				Logger.log(Logger.logTag, "SyncObjectTimestamp", String.format(Locale.US, "syncGroup, no found outing for id %d for gid %d.", ts.outingID, ts.id));
				continue;
			}
			activity.setImUpdated(true, true);
			
			GroupDetail gd = new GroupDetail(group, false, null, false);
			gd.run();
			if (gd.getRetCode() != 0) {
				if (gd.getRetCode() == 201) {
					syncStatus.sync_g = false;
					return false;
				} else {
					synced = false;
				}
			}			
		}
		syncStatus.sync_g = synced;
		return true;
	}
	
	@Override
	public Object getRetObj() {
		return null;
	}
	
	/**
	 * items holds the response's timestamp entries; doSync does nothing but optional timing
	 * logging when it is null.
	 */
	class RspParams extends CommonRspParams {
		public JSONArray        items = null;
		
		@Override
		void doSync() {
			if (MyApplication.syncPaused) {
				MyApplication.getInstance().logTiming("SyncObjectTimestamp- by doSync start", startT);
			}

			if (items == null) {
				return;
			}

			try {
				// Every entry must have a_id, type_id, state, ts, sub_t and ts_type; a missing key
				// throws JSONException and abandons the whole response. Entries with an unknown
				// ts_type are dropped.
				for (int i = 0; i < items.length(); i++) {
					JSONObject j = items.getJSONObject(i);
					if (j == null) {
						continue;
					}

					RetTS t = new RetTS();
					t.outingID = j.getInt("a_id");
					t.id = j.getInt("type_id");
					t.state = j.getString("state");
					t.ts = j.getLong("ts");
					t.sub_type = j.getString("sub_t");
					if (j.getString("ts_type").equals("a_ts")) {
						activityTS.add(t);
					}
					else if (j.getString("ts_type").equals("g_ts")) {
						groupTS.add(t);
					}
					else if (j.getString("ts_type").equals("fp_ts")) {
						profileTS.add(t);
					}
					else if (j.getString("ts_type").equals("t_ts")) {
						taskTS.add(t);
					}
				}
				if (MyApplication.syncPaused) {
					MyApplication.getInstance().logTiming("SyncObjectTimestamp- by doSync: finish decode JSON ", startT);
				}

				// sync profile information first
				if ( (needSyncType  & SYNC_FRIEND_PROFILE) == SYNC_FRIEND_PROFILE || (needSyncType & SYNC_OUTING) == SYNC_OUTING ) {
					// A false return means a detail call returned 201, so all later steps are
					// skipped; other failures only show in syncStatus.
					if (!syncProfile()) {
						return;
					}
					if (MyApplication.syncPaused) {
						MyApplication.getInstance().logTiming(String.format("SyncObjectTimestamp- by doSync: finish sync profile (%d) ", profileTS.size()), startT);
					}
				}

				// sync outing-related object basing on the timestamp information
				if ( (needSyncType  & SYNC_OUTING) == SYNC_OUTING ) {
					if (!syncOuting()) {
						return;
					}
					if (MyApplication.syncPaused) {
						MyApplication.getInstance().logTiming(String.format("SyncObjectTimestamp- by doSync: finish sync outing (%d) ", activityTS.size()), startT);
					}
				}
				if ( (needSyncType  & SYNC_TASK) == SYNC_TASK ) {
					if (!syncTask()) {
						return;
					}
					if (MyApplication.syncPaused) {
						MyApplication.getInstance().logTiming(String.format("SyncObjectTimestamp- by doSync: finish sync task (%d) ", taskTS.size()), startT);
					}
				}
				if ( (needSyncType  & SYNC_GROUP) == SYNC_GROUP ) {
					if (!syncGroup()) {
						return;
					}
					if (MyApplication.syncPaused) {
						MyApplication.getInstance().logTiming(String.format("SyncObjectTimestamp- by doSync: finish sync group (%d) ", groupTS.size()), startT);
					}
				}
			} catch (JSONException e) {
				// Only the decoding loop throws JSONException, so reaching here means none of the
				// sync steps ran.
				Logger.log(Logger.logTag, "SyncObjectTimestamp", "invalid json: " + items);
			}
		}
	}
}
