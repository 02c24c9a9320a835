/*
 * Mirrors the in-memory model of DataStore into SQLite and reads it back. Save, delete and load
 * methods turn profiles, activities, groups, tasks, bills and pictures into entity rows through
 * the DAOs, and rebuild model objects from those rows. Every write passes a Job to write(), which
 * runs it inside one transaction on the helper's writable database. Reads pass through read(),
 * which only catches and logs errors. Saves delete an object's rows before inserting them again,
 * so the insert helpers never meet an old row. loadAll must read activities into DataStore before
 * the groups and tasks that are read into them.
 */
package com.bellenix.app.noneui.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.ObjPic;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.dao.ActivityDao;
import com.bellenix.app.noneui.dao.BillDao;
import com.bellenix.app.noneui.dao.BillUndertakerMapDao;
import com.bellenix.app.noneui.dao.DraftActivityDao;
import com.bellenix.app.noneui.dao.DraftPictureDao;
import com.bellenix.app.noneui.dao.GroupDao;
import com.bellenix.app.noneui.dao.MyLocalInfoDao;
import com.bellenix.app.noneui.dao.PictureMapDao;
import com.bellenix.app.noneui.dao.SdNotificationDao;
import com.bellenix.app.noneui.dao.TaskAssigneeMapDao;
import com.bellenix.app.noneui.dao.TaskDao;
import com.bellenix.app.noneui.dao.UserActivityDao;
import com.bellenix.app.noneui.dao.UserActivityMapDao;
import com.bellenix.app.noneui.dao.UserDao;
import com.bellenix.app.noneui.dao.UserDao2;
import com.bellenix.app.noneui.dao.UserGroupMapDao;
import com.bellenix.app.noneui.dao.VoteChoiceDao;
import com.bellenix.app.noneui.data.entity.ActivityEntity;
import com.bellenix.app.noneui.data.entity.BillEntity;
import com.bellenix.app.noneui.data.entity.BillOptionEntity;
import com.bellenix.app.noneui.data.entity.DraftPicture;
import com.bellenix.app.noneui.data.entity.GroupEntity;
import com.bellenix.app.noneui.data.entity.KeywordEntity;
import com.bellenix.app.noneui.data.entity.SettingEntity;
import com.bellenix.app.noneui.data.entity.TaskAssigneeEntity;
import com.bellenix.app.noneui.data.model.ActivityMemberEntity;
import com.bellenix.app.noneui.data.model.Task;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.group.GroupMember;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.storage.data.CheckItemEntity;
import com.bellenix.app.noneui.storage.data.GroupMemberEntity;
import com.bellenix.app.noneui.storage.data.User;
import com.bellenix.app.noneui.task.Assignee;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillAssignee;
import com.bellenix.app.noneui.task.BillShare;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.noneui.task.CheckItem;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.noneui.task.ChecklistAssignee;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.noneui.task.VoteItem;
import com.bellenix.app.noneui.task.VoteOption;
import com.bellenix.app.noneui.task.VoteTask;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the model of DataStore in SQLite (Bugle.db, through BugleDatabaseHelper and the DAOs).
 *
 * Where things go: the current user and every known profile in bugle_user, strangers in
 * bugle_draft_user; activities on the server in bugle_activity with their members
 * (bugle_user_activity_map), groups (bugle_group, bugle_user_group_map) and tasks (bugle_task,
 * bugle_task_assignee_map; vote and checklist items in bugle_vote_choice_map; bills in bugle_bill
 * keyed by their task in activity_id, shares in bugle_bill_undertaker_map); local-only activities
 * (drafts) in bugle_draft_activity and bugle_draft_user_activity_map; pictures in
 * bugle_picture_map, or bugle_draft_picture_map for the objects of the draft tables; counters and
 * timestamps in bugle_my_local_info; notice keys (DataStore.pendingList) in bugle_sd_notification.
 *
 * A draft task (status 2) has a local id that may equal a server id, so its rows use the negated
 * id. Items not yet on the server get a fresh negative row id.
 *
 * Every public member is synchronized and reports failure as false instead of throwing; writes run
 * in one transaction each, so a failed write leaves the database as it was.
 */
public class BmsStorage {
	/**
	 * Kept only so makeDaos can build the helper from it.
	 */
	final Context context;
	/**
	 * Shared by every DAO and used directly by deletePics and nextNegativeId, so all of them work
	 * on the one database that write() puts into a transaction.
	 */
	BugleDatabaseHelper helper;

	/**
	 * Each DAO below maps one table of the class comment. The field names give the model role, not
	 * the table name.
	 */
	ActivityDao activityDao;
	DraftActivityDao draftActivityDao;
	UserActivityMapDao memberDao;
	UserActivityDao draftMemberDao;
	UserDao2 userDao;
	UserDao strangerDao;
	GroupDao groupDao;
	UserGroupMapDao groupMemberDao;
	TaskDao taskDao;
	TaskAssigneeMapDao assigneeDao;
	VoteChoiceDao choiceDao;
	BillDao billDao;
	BillUndertakerMapDao shareDao;
	PictureMapDao pictureDao;
	DraftPictureDao draftPictureDao;
	/**
	 * Holds the single row SETTING_ROW.
	 */
	MyLocalInfoDao settingDao;
	SdNotificationDao keywordDao;

	/**
	 * Table names that deletePics joins into its SQL text. PICTURES is for server objects and
	 * DRAFT_PICTURES for draft activities and strangers.
	 */
	static final String PICTURES = "bugle_picture_map";
	static final String DRAFT_PICTURES = "bugle_draft_picture_map";
	/**
	 * The only row of bugle_my_local_info: insertSettings writes it and loadSettings reads it.
	 */
	static final long SETTING_ROW = 1L;

	/**
	 * Opens nothing by itself; the database is first obtained through getWritableDatabase, for
	 * example in openDatabase or write().
	 */
	public BmsStorage(Context context) {
		this.context = context;
		makeDaos();
	}

	/**
	 * Every DAO gets the same helper, so their writes join whatever transaction write() has begun
	 * on it.
	 */
	void makeDaos() {
		helper = new BugleDatabaseHelper(context);
		// Rollback journal instead of WAL, so that DbRunnable's file copy of Bugle.db holds every
		// committed write.
		helper.setWriteAheadLoggingEnabled(false);
		activityDao = new ActivityDao(helper);
		draftActivityDao = new DraftActivityDao(helper);
		memberDao = new UserActivityMapDao(helper);
		draftMemberDao = new UserActivityDao(helper);
		userDao = new UserDao2(helper);
		strangerDao = new UserDao(helper);
		groupDao = new GroupDao(helper);
		groupMemberDao = new UserGroupMapDao(helper);
		taskDao = new TaskDao(helper);
		assigneeDao = new TaskAssigneeMapDao(helper);
		choiceDao = new VoteChoiceDao(helper);
		billDao = new BillDao(helper);
		shareDao = new BillUndertakerMapDao(helper);
		pictureDao = new PictureMapDao(helper);
		draftPictureDao = new DraftPictureDao(helper);
		settingDao = new MyLocalInfoDao(helper);
		keywordDao = new SdNotificationDao(helper);
	}

	/** One unit of work; returns false on failure. */
	abstract static class Job {
		/**
		 * Returns true only when every step succeeded. write() commits on true and rolls back on
		 * false.
		 */
		abstract boolean run();
	}

	/** Runs a job inside one transaction, committed only when it returns true. */
	boolean write(String what, Job job) {
		SQLiteDatabase db = null;
		boolean ok = false;
		try {
			// Both getWritableDatabase and beginTransaction sit inside the try, so a database that
			// cannot be opened is reported as false, like any failed job.
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// The job's DAO calls run on this same database, so none of what it wrote is committed
			// when it returns false.
			ok = job.run();
			if (ok) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException e) {
			ok = false;
			Logger.log(Logger.levelError, "BmsStorage", what + " failed: " + e);
		} finally {
			// inTransaction guards endTransaction. If getWritableDatabase or beginTransaction
			// threw, there is no transaction to end.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		// Reached both after an exception and after a job that returned false, so every failed
		// write leaves a "not written" line.
		if (!ok) {
			Logger.log(Logger.levelError, "BmsStorage", what + " not written");
		}
		return ok;
	}

	/**
	 * Runs the job without a transaction. Any RuntimeException becomes false, which stops the rest
	 * of that load but never reaches the caller.
	 */
	boolean read(String what, Job job) {
		try {
			return job.run();
		} catch (RuntimeException e) {
			Logger.log(Logger.levelError, "BmsStorage", what + " failed: " + e);
			return false;
		}
	}

	// ---- database ----

	public synchronized boolean openDatabase() {
		// True once a writable database is obtained. A failure is logged at critical level and
		// gives false.
		try {
			helper.getWritableDatabase();
			return true;
		} catch (RuntimeException e) {
			Logger.log(Logger.levelCritical, "BmsStorage", "openDatabase: " + e);
			return false;
		}
	}

	/** Later calls open the database again. */
	public synchronized void closeDatabase() {
		// A failure to close is only logged; the caller gets no result.
		try {
			helper.close();
		} catch (RuntimeException e) {
			Logger.log(Logger.levelError, "BmsStorage", "closeDatabase: " + e);
		}
	}

	/**
	 * Leaves an open database with every table present and empty: DbRunnable calls it to clean the
	 * db before a full write, after a rejected read, and to accept a db that was not marked ok.
	 */
	public synchronized void verifyDaosReady() {
		// Returns nothing. Both a false from recreateTables and an exception are only logged at
		// critical level, so the caller cannot tell whether the tables were rebuilt.
		try {
			if (!helper.recreateTables(helper.getWritableDatabase())) {
				Logger.log(Logger.levelCritical, "BmsStorage", "verifyDaosReady: tables not created");
			}
		} catch (RuntimeException e) {
			Logger.log(Logger.levelCritical, "BmsStorage", "verifyDaosReady: " + e);
		}
	}

	/**
	 * Counts one pending save (MyApplication.dbSavingCache) and
	 * starts the write-once job, so the local change reaches the database.
	 */
	public void commit() {
		// commit itself is not synchronized, so the counter is raised under the class monitor. The
		// job is then started outside any lock.
		synchronized (BmsStorage.class) {
			MyApplication.dbSavingCache++;
		}
		MyApplication.getInstance().startDbTask(null, 0, 8, null, null);
	}

	/** Replaces the whole database by what DataStore holds now. */
	public synchronized boolean syncAll() {
		// The tables are recreated inside the transaction that write() opened, and refilled from
		// DataStore in the same job.
		return write("syncAll", new Job() {
			boolean run() {
				boolean ok = helper.recreateTables(helper.getWritableDatabase());
				// The single & keeps later steps running after one fails. The final false still
				// makes write() roll back the whole sync.
				ok = ok & insertSettings() & insertKeywords();

				// A profile or activity stored twice under one id would break the primary key.
				SparseBooleanArray users = new SparseBooleanArray();
				// Strangers get their own set because they go to a different table, so one id may
				// be written once as a friend and once as a stranger.
				SparseBooleanArray strangerIds = new SparseBooleanArray();
				// Server activities and drafts are tracked apart because they live in different
				// tables and a draft's local id may equal a server id.
				SparseBooleanArray activities = new SparseBooleanArray();
				SparseBooleanArray drafts = new SparseBooleanArray();

				// The current user goes first, so a friend entry with the same id is skipped
				// below.
				UserProfile me = DataStore.currentUser;
				if (me != null) {
					users.put(me.getObjId(), true);
					ok = ok & insertUser(me, false);
				}
				// Friends are copied under their lock and written after it is released, so the
				// lock is not held during database work.
				ArrayList<UserProfile> friends = new ArrayList<UserProfile>();
				synchronized (DataStore.friends) {
					for (int i = 0; i < DataStore.friends.size(); i++) {
						friends.add((UserProfile) DataStore.friends.valueAt(i));
					}
				}
				for (UserProfile p : friends) {
					if (p != null && !users.get(p.getObjId())) {
						users.put(p.getObjId(), true);
						ok = ok & insertUser(p, false);
					}
				}
				// Strangers are copied into a local array first; the loop below writes from that
				// copy.
				SparseArray<UserProfile> strangers = new SparseArray<UserProfile>();
				for (int i = 0; i < DataStore.strangers.size(); i++) {
					strangers.put(DataStore.strangers.keyAt(i), (UserProfile) DataStore.strangers.valueAt(i));
				}
				for (int i = 0; i < strangers.size(); i++) {
					UserProfile p = strangers.valueAt(i);
					// Only earlier strangers are checked, so a stranger with a friend's id is
					// still written to bugle_draft_user.
					if (p != null && !strangerIds.get(p.getObjId())) {
						strangerIds.put(p.getObjId(), true);
						ok = ok & insertUser(p, true);
					}
				}

				// allActivities gives each activity of DataStore.activities, then joined ones
				// missing there. withChildren is true, but insertOutting writes no groups or tasks
				// for drafts.
				for (Outting o : allActivities()) {
					SparseBooleanArray written = o.isOnServer() ? activities : drafts;
					if (!written.get(o.getObjId())) {
						written.put(o.getObjId(), true);
						ok = ok & insertOutting(o, true);
					}
				}
				return ok;
			}
		});
	}

	/**
	 * Reads the whole database into DataStore for the owner, who must be the current user: the
	 * same parts as DbRunnable.readFullDb2, with the groups and tasks of every activity.
	 */
	public synchronized boolean loadAll(int ownerId) {
		UserProfile me = DataStore.getCurrentUser();
		// A mismatched owner fails before anything is read, so DataStore stays as it was.
		if (me.getObjId() != ownerId) {
			Logger.log(Logger.levelError, "BmsStorage", "loadAll: owner " + ownerId + " is not the current user");
			return false;
		}
		// Single & runs every loader even after one fails. Settings and users come first, and
		// activities and drafts must be in DataStore before the loop below reads into them.
		boolean ok = loadSettings() & loadUser(me) & loadContacts() & loadUnknownContacts()
				& loadActivities() & loadDraftActivities() & loadKeywords();
		// Drafts are part of allActivities as well, but loadGroups and loadTasks return true at
		// once for them.
		for (Outting o : allActivities()) {
			ok = ok & loadGroups(o) & loadTasks(o);
		}
		return ok;
	}

	/**
	 * Lists DataStore.activities, copied under its lock, followed by each joined activity whose id
	 * is not among them. A joined draft whose local id equals a server id is therefore left out;
	 * loadDraftActivities picks draft ids to avoid that.
	 */
	ArrayList<Outting> allActivities() {
		ArrayList<Outting> list = new ArrayList<Outting>();
		synchronized (DataStore.activities) {
			for (int i = 0; i < DataStore.activities.size(); i++) {
				list.add((Outting) DataStore.activities.valueAt(i));
			}
		}
		for (int i = 0; i < DataStore.joinedActivities.size(); i++) {
			Outting o = (Outting) DataStore.joinedActivities.valueAt(i);
			if (o != null && DataStore.activities.get(o.getObjId()) == null) {
				list.add(o);
			}
		}
		return list;
	}

	// ---- settings: DataStore counters and local timestamps <-> bugle_my_local_info ----

	public synchronized boolean saveSettings() {
		return write("saveSettings", new Job() {
			boolean run() {
				return insertSettings();
			}
		});
	}

	/**
	 * The seven counters go into entity fields whose names do not match the DataStore values they
	 * hold. For example, the profile status goes to originatedActivity. loadSettings must read
	 * each value back from the same field.
	 */
	boolean insertSettings() {
		SettingEntity s = new SettingEntity();
		s.setId(SETTING_ROW);
		s.setOriginatedActivity(L(DataStore.getProfileStatus()));
		s.setJoinedActivity(L(DataStore.getFriendshipStatus()));
		s.setInvitedActivity(L(DataStore.getActivityStatus()));
		s.setUnreadMessageCount(L(DataStore.getGroupStatus()));
		s.setUnreadFriendCount(L(DataStore.getTaskStatus()));
		s.setUnreadActivityCount(L(DataStore.getFriendProfileStatus()));
		s.setUnreadSettingCount(L(DataStore.getUnreadCount()));
		s.setMyProfileTs(DataStore.getMyProfileTs());
		s.setAllFriendshipTs(DataStore.getFriendshipTs());
		s.setAllActivityTs(DataStore.getActivityTs());
		s.setAllGroupTs(DataStore.getGroupTs());
		s.setAllTaskTs(DataStore.getTaskTs());
		s.setAllProfileTs(DataStore.getFriendProfileTs());
		return settingDao.replace(s);
	}

	public synchronized boolean loadSettings() {
		return read("loadSettings", new Job() {
			boolean run() {
				// Always reads row 1. A missing row leaves the DataStore values as they are and
				// counts as success.
				SettingEntity s = settingDao.findById(SETTING_ROW);
				if (s == null) {
					return true; // nothing stored yet
				}
				// The field-to-value pairing mirrors insertSettings line for line. Every setter
				// gets false as its second argument.
				DataStore.setProfileStatus(I(s.getOriginatedActivity()), false);
				DataStore.setFriendshipStatus(I(s.getJoinedActivity()), false);
				DataStore.setActivityStatus(I(s.getInvitedActivity()), false);
				DataStore.setGroupStatus(I(s.getUnreadMessageCount()), false);
				DataStore.setTaskStatus(I(s.getUnreadFriendCount()), false);
				DataStore.setFriendProfileStatus(I(s.getUnreadActivityCount()), false);
				DataStore.setUnreadCount(I(s.getUnreadSettingCount()), false);
				// J turns a null timestamp column into 0.
				DataStore.setMyProfileTs(J(s.getMyProfileTs()), false);
				DataStore.setFriendshipTs(J(s.getAllFriendshipTs()), false);
				DataStore.setActivityTs(J(s.getAllActivityTs()), false);
				DataStore.setGroupTs(J(s.getAllGroupTs()), false);
				DataStore.setTaskTs(J(s.getAllTaskTs()), false);
				DataStore.setFriendProfileTs(J(s.getAllProfileTs()), false);
				return true;
			}
		});
	}

	// ---- notice keys: DataStore.pendingList <-> bugle_sd_notification ----

	/** Adds the key to DataStore.pendingList, if new, and stores the list. */
	public synchronized boolean saveKeyword(String key) {
		// A null key is refused before DataStore is touched.
		if (key == null) {
			return false;
		}
		synchronized (DataStore.pendingList) {
			// Duplicates are skipped, so the list holds each key once.
			if (!DataStore.pendingList.contains(key)) {
				DataStore.pendingList.add(key);
			}
		}
		// Writes the whole pending list, not just the new key.
		return saveKeywords();
	}

	public synchronized boolean saveKeywords() {
		return write("saveKeywords", new Job() {
			boolean run() {
				// The && skips the inserts when createTable fails, and the resulting false rolls
				// the write back.
				return keywordDao.createTable() && insertKeywords();
			}
		});
	}

	/**
	 * Keys are copied under the list's lock and inserted after it is released.
	 */
	boolean insertKeywords() {
		ArrayList<String> keys = new ArrayList<String>();
		synchronized (DataStore.pendingList) {
			for (int i = 0; i < DataStore.pendingList.size(); i++) {
				keys.add((String) DataStore.pendingList.get(i));
			}
		}
		boolean ok = true;
		for (String key : keys) {
			KeywordEntity k = new KeywordEntity();
			k.setSd(key);
			// Single & keeps inserting the remaining keys after a failed one; the overall result
			// is still false.
			ok = ok & keywordDao.insert(k);
		}
		return ok;
	}

	/** Adds the stored keys that DataStore.pendingList lacks, in stored order. */
	public synchronized boolean loadKeywords() {
		return read("loadKeywords", new Job() {
			boolean run() {
				// A null result is treated as no rows and still returns true.
				List rows = keywordDao.findAll();
				if (rows != null) {
					synchronized (DataStore.pendingList) {
						for (Object row : rows) {
							String key = ((KeywordEntity) row).getSd();
							// Null keys and keys already pending are skipped, so loading twice
							// adds nothing.
							if (key != null && !DataStore.pendingList.contains(key)) {
								DataStore.pendingList.add(key);
							}
						}
					}
				}
				return true;
			}
		});
	}

	// ---- users: known profiles in bugle_user, strangers in bugle_draft_user ----

	/** Stores a profile; a stranger (in DataStore.strangers, not in friends) goes to the draft table. */
	public synchronized boolean saveUser(final UserProfile profile) {
		return write("saveUser", new Job() {
			boolean run() {
				int id = profile.getObjId();
				// A profile counts as a stranger only when this very object is in
				// DataStore.strangers and no friend has its id. For example, a profile held in
				// both maps goes to bugle_user.
				boolean stranger = DataStore.strangers.get(id) == profile && DataStore.friends.get(id) == null;
				// Both user tables are cleared first, so a profile that moved between friend and
				// stranger leaves no copy in the other table.
				return deleteUserRows(profile) && insertUser(profile, stranger);
			}
		});
	}

	/** Stores a profile among the known people (bugle_user), also the current user's own. */
	public synchronized boolean putFriend(final UserProfile profile) {
		return write("putFriend", new Job() {
			boolean run() {
				// Same delete and insert as saveUser, but the stranger test is skipped, so the row
				// always lands in bugle_user.
				return deleteUserRows(profile) && insertUser(profile, false);
			}
		});
	}

	public synchronized boolean deleteUser(final UserProfile profile) {
		return write("deleteUser", new Job() {
			boolean run() {
				return deleteUserRows(profile);
			}
		});
	}

	/**
	 * Clears both user tables and both picture tables for the id. Single & runs every delete even
	 * after one fails. Matching on p.getTypeName() spares pictures of other kinds of objects with
	 * the same id.
	 */
	boolean deleteUserRows(UserProfile p) {
		int id = p.getObjId();
		return userDao.deleteUserById(id) & strangerDao.deleteById(id)
				& deletePics(PICTURES, id, p.getTypeName()) & deletePics(DRAFT_PICTURES, id, p.getTypeName());
	}

	/**
	 * The stranger flag picks both the user table and the picture table, so a stranger's pictures
	 * go to bugle_draft_picture_map.
	 */
	boolean insertUser(UserProfile p, boolean stranger) {
		User u = new User();
		u.setId(L(p.getObjId()));
		u.setLoginName(p.getLoginName());
		u.setDisplayName(p.getDisplayName());
		u.setMobileNumber(p.getPhoneNumber());
		u.setEmail(p.getEmail());
		u.setGender(p.getGender());
		u.setProvince(L(p.getProvince()));
		u.setCity(L(p.getCity()));
		u.setLocation(p.getLocation());
		u.setDescription(p.getDescription());
		u.setState(p.getState());
		u.setRegistered(p.isRegistered());
		// isLoggedIn is stored in the contact column; fillUser does not read it back.
		u.setContact(p.isLoggedIn());
		u.setMyOutings(p.getOwnedOuttings());
		u.setTimestamp(p.getLocalTimeStamp());
		boolean ok = stranger ? strangerDao.insert(u) : userDao.insertUser(u);
		return ok & insertPics(p, p.getObjId(), stranger);
	}

	/**
	 * Phone number and gender are only overwritten when the row has them, so a null column keeps
	 * the profile's value. The other text fields are set even when null.
	 */
	void fillUser(UserProfile p, User u, boolean stranger) {
		p.setObjId(I(u.getId()));
		p.setLoginName(u.getLoginName());
		p.setDisplayName(u.getDisplayName());
		if (u.getMobileNumber() != null) {
			p.setPhoneNumber(u.getMobileNumber());
		}
		p.setEmail(u.getEmail());
		if (u.getGender() != null) {
			p.setGender(u.getGender());
		}
		p.setProvince(I(u.getProvince()));
		p.setCity(I(u.getCity()));
		p.setLocation(u.getLocation());
		p.setDescription(u.getDescription());
		p.setState(u.getState());
		p.setRegistered(u.isRegistered());
		p.setOwnedOuttings(u.getMyOutings());
		p.setTimeStamp(J(u.getTimestamp()));
		// Pictures are replaced from the table that the stranger flag picks, under the id just
		// read from the row.
		loadPics(p, p.getObjId(), stranger);
	}

	/** Reads the profile's row of bugle_user into it, if there is one. */
	public synchronized boolean loadUser(final UserProfile profile) {
		return read("loadUser", new Job() {
			boolean run() {
				// A missing row leaves the profile unchanged and still returns true.
				User u = userDao.getUser(L(profile.getObjId()));
				if (u == null) {
					return true; // nothing stored yet
				}
				fillUser(profile, u, false);
				return true;
			}
		});
	}

	/** Reads every profile of bugle_user but the current user's into DataStore.friends. */
	public synchronized boolean loadContacts() {
		return read("loadContacts", new Job() {
			boolean run() {
				// Passing the current user's id (0 when there is none) leaves out the user's own
				// row, which loadUser reads instead.
				List rows = userDao.getOtherUsers(L(currentUserId()));
				if (rows != null) {
					for (Object row : rows) {
						User u = (User) row;
						// An existing friend object is refilled in place, so references held
						// elsewhere see the new values. A new profile is made only for unknown
						// ids.
						UserProfile p = DataStore.getFriend(I(u.getId()));
						if (p == null) {
							p = new UserProfile();
						}
						fillUser(p, u, false);
						DataStore.putFriend(p);
					}
				}
				return true;
			}
		});
	}

	/** Reads the strangers of bugle_draft_user into DataStore.strangers. */
	public synchronized boolean loadUnknownContacts() {
		return read("loadUnknownContacts", new Job() {
			boolean run() {
				List rows = strangerDao.findOthers(L(currentUserId()));
				if (rows != null) {
					for (Object row : rows) {
						User u = (User) row;
						// Same in-place refill as loadContacts, looked up in DataStore.strangers
						// and filled from the draft tables.
						UserProfile p = (UserProfile) DataStore.strangers.get(I(u.getId()));
						if (p == null) {
							p = new UserProfile();
						}
						fillUser(p, u, true);
						DataStore.putStranger(p);
					}
				}
				return true;
			}
		});
	}

	// ---- any model object ----

	/** Stores a profile, an activity (with its groups and tasks), a group or a task. */
	public synchronized boolean save(BmsObject obj) {
		// Dispatches on the runtime type. An activity is saved with its groups and tasks, and a
		// profile goes through saveUser's stranger test.
		if (obj instanceof UserProfile) {
			return saveUser((UserProfile) obj);
		} else if (obj instanceof Outting) {
			return saveOutting((Outting) obj, true);
		} else if (obj instanceof BmsGroup) {
			return saveGroup((BmsGroup) obj);
		} else if (obj instanceof CommonTask) {
			return saveTask((CommonTask) obj);
		}
		// Any other object, null included, is logged and reported as false.
		Logger.log(Logger.levelWarn, "BmsStorage", "save: unsupported " + obj);
		return false;
	}

	/**
	 * Takes any BmsObject and does exactly what save does.
	 */
	public synchronized boolean putActivity(BmsObject obj) {
		return save(obj);
	}

	/** Removes a profile, an activity (with everything it holds), a group or a task. */
	public synchronized boolean deleteObject(BmsObject obj) {
		if (obj instanceof UserProfile) {
			return deleteUser((UserProfile) obj);
		} else if (obj instanceof Outting) {
			return deleteActivity((Outting) obj);
		} else if (obj instanceof BmsGroup) {
			return deleteGroup((BmsGroup) obj);
		} else if (obj instanceof CommonTask) {
			return deleteTask((CommonTask) obj);
		}
		Logger.log(Logger.levelWarn, "BmsStorage", "deleteObject: unsupported " + obj);
		return false;
	}

	/**
	 * Same dispatch as deleteObject.
	 */
	public synchronized boolean delete(BmsObject obj) {
		return deleteObject(obj);
	}

	// ---- activities ----

	/**
	 * Stores the activity's row, members and pictures (op 36, run after member or flag changes).
	 */
	public synchronized boolean loadActivityMembers(Outting outting) {
		// Because withChildren is false, the activity's group and task rows are neither deleted
		// nor rewritten.
		return saveOutting(outting, false);
	}

	/**
	 * Delete and insert share the withChildren flag, so a save without children never drops groups
	 * or tasks that it will not write back.
	 */
	synchronized boolean saveOutting(final Outting o, final boolean withChildren) {
		return write("saveOutting", new Job() {
			boolean run() {
				return deleteOuttingRows(o, withChildren) && insertOutting(o, withChildren);
			}
		});
	}

	/**
	 * withChildren is true, so the activity's groups, tasks, bills and their pictures go as well.
	 */
	public synchronized boolean deleteActivity(final Outting outting) {
		return write("deleteActivity", new Job() {
			boolean run() {
				return deleteOuttingRows(outting, true);
			}
		});
	}

	public synchronized boolean deleteOuting(Outting outting) {
		return deleteActivity(outting);
	}

	/** Removes the groups of the activity, with their members and pictures. */
	public synchronized boolean deleteActivityGroup(final Outting outting) {
		return write("deleteActivityGroup", new Job() {
			boolean run() {
				// Only the group rows of a server activity are found this way. For a draft,
				// findByActivityId is still queried by its local id.
				return deleteGroupsOf(outting.getObjId());
			}
		});
	}

	/** Reads the groups of the activity (as loadGroups). */
	public synchronized boolean loadActivityGroup(Outting outting) {
		return loadGroups(outting);
	}

	/**
	 * A draft has rows only in the draft tables and no stored groups or tasks, so withChildren is
	 * ignored for it.
	 */
	boolean deleteOuttingRows(Outting o, boolean withChildren) {
		int id = o.getObjId();
		if (!o.isOnServer()) {
			return draftActivityDao.deleteById(id) & draftMemberDao.deleteByActivityId(id)
					& deletePics(DRAFT_PICTURES, id, o.getTypeName());
		}
		boolean ok = activityDao.deleteById(id) & memberDao.deleteByActivityId(id)
				& deletePics(PICTURES, id, o.getTypeName());
		if (withChildren) {
			ok = ok & deleteGroupsOf(id);
			// Tasks are found by activity id. Draft tasks stored under negated ids carry the same
			// activity id, so they are removed too.
			List tasks = taskDao.getTasksByActivityId(L(id));
			for (Object row : tasks) {
				// The stored id is passed as it is, so a draft's negative row id deletes that
				// draft's rows and not those of a published task with the positive id.
				ok = ok & deleteTaskRows(I(((Task) row).getId()));
			}
		}
		return ok;
	}

	/**
	 * findByActivityId is read as keyed by group id, as deleteGroupRows and loadGroups also take
	 * it.
	 */
	boolean deleteGroupsOf(int activityId) {
		boolean ok = true;
		SparseArray groups = groupDao.findByActivityId(L(activityId));
		for (int i = 0; groups != null && i < groups.size(); i++) {
			ok = ok & deleteGroupRows(groups.keyAt(i));
		}
		return ok;
	}

	/** An activity not on the server is a draft and goes to the draft tables, without children. */
	boolean insertOutting(Outting o, boolean withChildren) {
		boolean draft = !o.isOnServer();
		int id = o.getObjId();
		ActivityEntity e = new ActivityEntity();
		e.setId(L(id));
		e.setTitle(o.getTitle());
		// The plans go to the desc column as JSON, and fillOutting reads them back through
		// setPlans.
		e.setDesc(o.getPlansJson());
		// The status is stored as decimal text; fillOutting parses it with 0 as the fallback.
		e.setStatus(String.valueOf(o.getStatus()));
		e.setCreateDate(o.getCreateDateText());
		e.setStartDate(o.getStartDateText());
		e.setEndDate(o.getEndDateText());
		e.setPlace(o.getPlace());
		e.setDetail(o.getDetail());
		e.setOwner(L(o.people.ownerId));
		e.setAllPicUrl(o.joinPicUrls(false));
		// The owner's name is taken from DataStore's friends at write time, and is null when the
		// owner is not among them.
		UserProfile owner = DataStore.getFriend(o.people.ownerId);
		e.setOwnerName(owner != null ? owner.getDisplayName() : null);
		e.setInvitor(L(o.getInvitor()));
		e.setInvitees(o.getInvitees());
		e.setMaleSum(L(o.people.maleSum));
		e.setFemaleSum(L(o.people.femaleSum));
		e.setChildSum(L(o.people.childSum));
		e.setCarSum(L(o.people.carSum));
		e.setDecision(L(o.getDecision()));
		e.setImUpdated(o.getImUpdated());
		e.setDetailUpdated(o.getDetailUpdated());
		e.setMemberUpdated(o.getMemberUpdated());
		e.setTaskUpdated(o.getTaskUpdated());
		e.setTimestamp(o.getLocalTimeStamp());
		e.setDefGroupId(L(o.defaultGroupId));
		boolean ok = draft ? draftActivityDao.insert(e) : activityDao.insert(e);

		// Each member row takes the SparseArray key as user id. A null member is written with
		// access role 1.
		for (int i = 0; i < o.people.members.size(); i++) {
			Member m = (Member) o.people.members.valueAt(i);
			ActivityMemberEntity me = new ActivityMemberEntity();
			me.setActivityId(L(id));
			me.setUserId(L(o.people.members.keyAt(i)));
			me.setAccessRole(m != null ? m.access : 1);
			ok = ok & (draft ? draftMemberDao.insert(me) : memberDao.insert(me));
		}
		// Pictures follow the draft flag, so a draft's pictures go to bugle_draft_picture_map.
		ok = ok & insertPics(o, id, draft);

		// Drafts get no group or task rows, even when withChildren is set.
		if (withChildren && !draft) {
			// Groups are copied under their lock and written after it is released.
			ArrayList<BmsGroup> groups = new ArrayList<BmsGroup>();
			synchronized (o.groups) {
				for (int i = 0; i < o.groups.size(); i++) {
					groups.add((BmsGroup) o.groups.valueAt(i));
				}
			}
			for (BmsGroup g : groups) {
				ok = ok & insertGroup(g);
			}
			// tasksOf includes draft tasks, and insertTask stores those under their negated id.
			for (CommonTask t : tasksOf(o)) {
				ok = ok & insertTask(t);
			}
		}
		return ok;
	}

	/**
	 * Published tasks are copied under the tasks lock, then draft tasks without a lock. An id
	 * present in both sets is kept apart in the database by taskRowId.
	 */
	ArrayList<CommonTask> tasksOf(Outting o) {
		ArrayList<CommonTask> tasks = new ArrayList<CommonTask>();
		synchronized (o.tasks) {
			for (int i = 0; i < o.tasks.size(); i++) {
				tasks.add((CommonTask) o.tasks.valueAt(i));
			}
		}
		for (int i = 0; i < o.draftTasks.size(); i++) {
			tasks.add((CommonTask) o.draftTasks.valueAt(i));
		}
		return tasks;
	}

	/** Fills the activity from its row; the dates come before the status, which reads them. */
	void fillOutting(Outting o, ActivityEntity e, boolean draft) {
		o.setTitle(e.getTitle());
		// startDate and endDate are cleared first, so a null column leaves no date from before.
		// createDate is not cleared and keeps its value when the column is null.
		o.startDate = null;
		if (e.getStartDate() != null) {
			o.setStartDate(e.getStartDate());
		}
		o.endDate = null;
		if (e.getEndDate() != null) {
			o.setEndDate(e.getEndDate());
		}
		if (e.getCreateDate() != null) {
			o.setCreateDate(e.getCreateDate());
		}
		o.setPlace(e.getPlace());
		o.setDetail(e.getDetail());
		// Plans are cleared before setPlans, so a reload does not add to the old ones.
		o.plans.clear();
		o.setPlans(e.getDesc());
		o.people.ownerId = I(e.getOwner());
		o.people.maleSum = I(e.getMaleSum());
		o.people.femaleSum = I(e.getFemaleSum());
		o.people.childSum = I(e.getChildSum());
		o.people.carSum = I(e.getCarSum());
		o.setInvitor(I(e.getInvitor()));
		o.setInvitees(e.getInvitees());
		o.setDecision(I(e.getDecision()));
		o.setImUpdated(e.isImUpdated(), false);
		o.setDetailUpdated(e.isDetailUpdated(), false);
		o.setMemberUpdated(e.isMemberUpdated(), false);
		o.setTaskUpdated(e.isTaskUpdated(), false);
		// Only a server activity takes defaultGroupId from the row.
		if (!draft) {
			o.defaultGroupId = I(e.getDefGroupId());
		}
		// parseInt falls back to 0 when the status text is missing or not a number.
		o.setStatus(parseInt(e.getStatus(), 0));
		o.setTimeStamp(J(e.getTimestamp()));

		// Members and pictures are looked up by the id in the row, not by o's id. For a draft
		// being loaded the two differ, because it has just received a new local id.
		int storedId = I(e.getId());
		SparseArray members = draft ? draftMemberDao.findByActivityId(L(storedId))
				: memberDao.getUserMapsByActivityId(L(storedId));
		// Members are rebuilt from scratch, keyed by user id, with only their access role
		// restored.
		o.people.members.clear();
		for (int i = 0; members != null && i < members.size(); i++) {
			ActivityMemberEntity me = (ActivityMemberEntity) members.valueAt(i);
			Member m = new Member(o.people);
			m.setMyId(members.keyAt(i));
			m.access = me.getAccessRole();
			o.people.members.put(members.keyAt(i), m);
		}
		loadPics(o, storedId, draft);
	}

	/**
	 * Reads the activities of bugle_activity into DataStore.activities, refilling those already
	 * there; their groups and tasks come with loadGroups and loadTasks.
	 */
	public synchronized boolean loadActivities() {
		return read("loadActivities", new Job() {
			boolean run() {
				// Here a null list counts as failure, while most other loaders treat null as
				// empty.
				List rows = activityDao.findAll();
				if (rows == null) {
					return false;
				}
				for (Object row : rows) {
					ActivityEntity e = (ActivityEntity) row;
					int id = I(e.getId());
					Outting o = (Outting) DataStore.activities.get(id);
					// An activity in DataStore that is not on the server is not reused; a fresh
					// Outting with the row's id takes its place through putActivity.
					if (o == null || !o.isOnServer()) {
						o = new Outting(0);
						o.setObjId(id);
					}
					fillOutting(o, e, false);
					DataStore.putActivity(o);
				}
				return true;
			}
		});
	}

	/**
	 * Reads the drafts of bugle_draft_activity into DataStore.joinedActivities (where the hosted
	 * list and the editor keep drafts) in place of the local activities there. A draft keeps being
	 * local and gets a new local id; its rows move to that id, by which it is saved and deleted.
	 */
	public synchronized boolean loadDraftActivities() {
		// Runs as a write because it moves the draft rows to new ids. A rollback undoes only the
		// database part, not the DataStore changes made below.
		return write("loadDraftActivities", new Job() {
			boolean run() {
				List rows = draftActivityDao.findAll();
				if (rows == null) {
					return false;
				}
				synchronized (DataStore.joinedActivities) {
					// Walks backwards so removeAt does not shift entries not yet checked. Server
					// activities in joinedActivities stay.
					for (int i = DataStore.joinedActivities.size() - 1; i >= 0; i--) {
						if (!((Outting) DataStore.joinedActivities.valueAt(i)).isOnServer()) {
							DataStore.joinedActivities.removeAt(i);
						}
					}
				}
				boolean ok = true;
				for (Object row : rows) {
					// A new local id that a server activity in DataStore already has is skipped.
					Outting o = new Outting(0);
					// Retries until the new local id is unused by DataStore.activities, so
					// allActivities will list this draft.
					while (DataStore.activities.get(o.getObjId()) != null) {
						o = new Outting(0);
					}
					fillOutting(o, (ActivityEntity) row, true);
					// The stored id is read from the row, since o now carries the new local id.
					int storedId = I(((ActivityEntity) row).getId());
					// The old rows are deleted before insertOutting writes the same data under the
					// new id, without children. For example, a draft stored as 17 that receives
					// local id 42 ends up only with rows for 42.
					ok = ok & draftActivityDao.deleteById(storedId) & draftMemberDao.deleteByActivityId(storedId)
							& deletePics(DRAFT_PICTURES, storedId, o.getTypeName()) & insertOutting(o, false);
					DataStore.putJoinedActivity(o);
				}
				return ok;
			}
		});
	}

	// ---- groups ----

	synchronized boolean saveGroup(final BmsGroup group) {
		return write("saveGroup", new Job() {
			boolean run() {
				// Delete and insert use the same group id, so the group's rows, members and
				// pictures are replaced, not added to.
				return deleteGroupRows(group.getObjId()) && insertGroup(group);
			}
		});
	}

	public synchronized boolean deleteGroup(final BmsGroup group) {
		return write("deleteGroup", new Job() {
			boolean run() {
				return deleteGroupRows(group.getObjId());
			}
		});
	}

	boolean deleteGroupRows(int id) {
		// Pictures are matched by the literal type "group". Single & runs each delete even after
		// one fails.
		return groupDao.deleteById(id) & groupMemberDao.deleteByGroupId(id) & deletePics(PICTURES, id, "group");
	}

	boolean insertGroup(BmsGroup g) {
		GroupEntity e = new GroupEntity();
		e.setId(L(g.getObjId()));
		// The id and name of imGroup go to the easemob columns.
		e.setEasemobId(L(g.imGroup.getObjId()));
		e.setOwnerId(L(g.getOwnerId()));
		UserProfile owner = DataStore.getFriend(g.getOwnerId());
		e.setOwnerName(owner != null ? owner.getDisplayName() : null);
		// outingId links the group to its activity; deleteGroupsOf and loadGroups find groups by
		// it.
		e.setActivityId(L(g.outingId));
		e.setGroupName(g.name);
		e.setGroupDesc(g.description);
		e.setEasemobGroupName(g.imGroup.name);
		// visible is stored as the text "true" or "false". Boolean.parseBoolean in fillGroup reads
		// any other text, null included, as false.
		e.setGroupType(String.valueOf(g.visible));
		e.setCreateDate(g.getCreateDate());
		e.setRtEnabled(g.getRtEnabled());
		e.setTimestamp(g.getLocalTimeStamp());
		boolean ok = groupDao.insert(e);
		for (int i = 0; i < g.members.size(); i++) {
			GroupMember m = g.members.valueAt(i);
			GroupMemberEntity me = new GroupMemberEntity();
			me.setGroupId(L(g.getObjId()));
			me.setUserId(L(g.members.keyAt(i)));
			// A null member is written as MEMBER_NORMAL and not in realtime.
			me.setMembership(L(m != null ? m.membership : GroupMember.MEMBER_NORMAL));
			me.setInRt(m != null && m.inRealtime);
			ok = ok & groupMemberDao.insertGroupMap(me);
		}
		return ok & insertPics(g, g.getObjId(), false);
	}

	void fillGroup(BmsGroup g, GroupEntity e) {
		g.setObjId(I(e.getId()));
		g.outingId = I(e.getActivityId());
		g.name = e.getGroupName();
		g.description = e.getGroupDesc();
		g.visible = Boolean.parseBoolean(e.getGroupType());
		if (e.getCreateDate() != null) {
			g.setCreateDate(e.getCreateDate());
		}
		g.setRtEnabled(e.isRtEnabled());
		g.setOwnerId(I(e.getOwnerId()));
		g.imGroup.name = e.getEasemobGroupName();
		// An easemob id of 0, including a null column, leaves the id of imGroup as it is.
		if (I(e.getEasemobId()) != 0) {
			g.imGroup.setObjId(I(e.getEasemobId()));
		}
		g.setTimeStamp(J(e.getTimestamp()));
		// Members and pictures are read under the id just set from the row.
		fillGroupMembers(g);
		loadPics(g, g.getObjId(), false);
	}

	void fillGroupMembers(BmsGroup g) {
		// Only a null result is treated as empty: the members are cleared and none are added.
		List rows = groupMemberDao.getGroupMaps(L(g.getObjId()));
		g.members.clear();
		if (rows != null) {
			for (Object row : rows) {
				GroupMemberEntity me = (GroupMemberEntity) row;
				GroupMember m = new GroupMember(g);
				m.membership = I(me.getMembership());
				m.inRealtime = me.isInRt();
				g.members.put(I(me.getUserId()), m);
			}
		}
	}

	/** Reads the groups of a server activity into it, refilling the groups it has. */
	public synchronized boolean loadGroups(final Outting outting) {
		// Drafts have no stored groups, so there is nothing to read and the result is true.
		if (!outting.isOnServer()) {
			return true;
		}
		return read("loadGroups", new Job() {
			boolean run() {
				SparseArray rows = groupDao.findByActivityId(L(outting.getObjId()));
				for (int i = 0; rows != null && i < rows.size(); i++) {
					int id = rows.keyAt(i);
					// An existing group object is refilled in place; a new one is created only for
					// ids the activity lacks.
					BmsGroup g = outting.getGroup(id);
					if (g == null) {
						g = new BmsGroup(outting.getObjId());
					}
					fillGroup(g, (GroupEntity) rows.valueAt(i));
					outting.putGroup(id, g);
				}
				return true;
			}
		});
	}

	/** Reads the group's row, members and pictures into it; false when it is not stored. */
	public synchronized boolean loadGroup(final BmsGroup group) {
		return read("loadGroup", new Job() {
			boolean run() {
				// A missing row gives false and leaves the group untouched.
				GroupEntity e = groupDao.findById(L(group.getObjId()));
				if (e == null) {
					return false;
				}
				fillGroup(group, e);
				return true;
			}
		});
	}

	public synchronized boolean loadGroupMembers(final BmsGroup group) {
		return read("loadGroupMembers", new Job() {
			boolean run() {
				// Reads only the member rows; the group's own fields and pictures stay as they
				// are.
				fillGroupMembers(group);
				return true;
			}
		});
	}

	// ---- tasks and bills ----

	/** A draft has status 2 or sits in the draft tasks of its activity. */
	static boolean isDraft(CommonTask t) {
		// Status 2 decides alone. Otherwise the task must be the very object in the draftTasks of
		// its activity, looked up only in DataStore.activities, so a task of a draft activity
		// counts as draft only with status 2.
		if (t.getStatus() == 2) {
			return true;
		}
		Outting o = (Outting) DataStore.activities.get(t.outingId);
		return o != null && o.draftTasks.get(t.getObjId()) == t;
	}

	/** A draft's local id may equal a server id, so drafts are stored under the negated id. */
	static int taskRowId(CommonTask t) {
		// For example, draft task 5 is stored as -5 and published task 5 as 5. loadTasks tells
		// drafts apart by this sign.
		return isDraft(t) ? -t.getObjId() : t.getObjId();
	}

	public synchronized boolean saveTask(final CommonTask task) {
		return write("saveTask", new Job() {
			boolean run() {
				// The old rows are found under the same row id that insertTask will use, so a
				// draft replaces its own negated rows and not those of its published namesake.
				return deleteTaskRows(taskRowId(task)) && insertTask(task);
			}
		});
	}

	public synchronized boolean updateTask(CommonTask task) {
		return saveTask(task);
	}

	public synchronized boolean putTask(CommonTask task) {
		return saveTask(task);
	}

	public synchronized boolean deleteTask(final CommonTask task) {
		return write("deleteTask", new Job() {
			boolean run() {
				return deleteTaskRows(taskRowId(task));
			}
		});
	}

	/**
	 * Goes through deleteTask, so the check-in's row id is worked out by taskRowId as for any
	 * task.
	 */
	public synchronized boolean removeCheckIn(CheckInTask task) {
		return deleteTask(task);
	}

	/** Removes the task's row, assignees, items, bills with their shares and the pictures. */
	boolean deleteTaskRows(int rowId) {
		// choiceDao holds both vote items and checklist items. Single & runs every delete even
		// after one fails.
		boolean ok = taskDao.deleteById(rowId) & assigneeDao.deleteByTaskId(rowId) & choiceDao.deleteByTaskId(rowId)
				& deletePics(PICTURES, rowId, "task");
		// Bills are found by the task row id. Each bill's shares and pictures are then deleted by
		// the bill id.
		List bills = billDao.findByActivityId(L(rowId));
		for (Object row : bills) {
			ok = ok & deleteBillRows(rowId, I(((BillEntity) row).getId()));
		}
		return ok;
	}

	boolean deleteBillRows(int taskRowId, int billId) {
		// The bill row is matched by task row and bill id, but its shares and pictures by bill id
		// alone.
		return billDao.deleteByActivityAndId(taskRowId, billId) & shareDao.deleteByBillId(billId)
				& deletePics(PICTURES, billId, "bill");
	}

	boolean insertTask(CommonTask t) {
		int rowId = taskRowId(t);
		Task e = new Task();
		e.setId(L(rowId));
		e.setActivityId(L(t.outingId));
		// Type, priority and status are written as text from the task's getters. fillTask reads
		// the type through newTask and the status through statusCode; for example, "closed"
		// becomes 1 and unknown text becomes 2.
		e.setTaskType(t.getTaskTypeText(false));
		e.setSubject(t.title);
		e.setDescription(t.description);
		e.setPriority(t.getPriorityText(false));
		e.setStatus(t.getStatusText(false));
		e.setAssignerId(L(t.assignerId));
		// needLocation goes to the process column as "true" or "false". fillTask treats anything
		// but "false", null included, as true.
		e.setProcess(String.valueOf(t.needLocation));
		e.setReminder(String.valueOf(t.getReminder()));
		e.setCreateDate(t.getCreateDateString());
		e.setStartDate(t.getStartDateString());
		e.setDueDate(t.getDueDateString());
		e.setDecision(L(t.decision));
		e.setSyncDate(t.getSyncDateString());
		e.setTimestamp(t.getLocalTimeStamp());
		e.setLocation(t.location);
		// The assigned and finished counts share columns between check-in and vote tasks, while
		// bill totals have columns of their own.
		if (t instanceof CheckInTask) {
			e.setAssignedNo(L(((CheckInTask) t).getNeedSum()));
			e.setFinishedNo(L(((CheckInTask) t).getDoneSum()));
		} else if (t instanceof VoteTask) {
			e.setAssignedNo(L(((VoteTask) t).getTotalPeople()));
			e.setFinishedNo(L(((VoteTask) t).getVotedPeople()));
		} else if (t instanceof BillTask) {
			e.setTotalCost(L(((BillTask) t).totalCost));
			e.setTotalIncome(L(((BillTask) t).totalIncome));
			e.setTotalBalance(L(((BillTask) t).totalBalance));
		}
		boolean ok = taskDao.insert(e);

		// Assignees are keyed by their SparseArray key as assignee id, and null entries are
		// skipped.
		for (int i = 0; i < t.assignees.size(); i++) {
			Assignee a = (Assignee) t.assignees.valueAt(i);
			if (a == null) {
				continue;
			}
			TaskAssigneeEntity ae = new TaskAssigneeEntity();
			ae.setTaskId(L(rowId));
			ae.setAssigneeId(L(t.assignees.keyAt(i)));
			ae.setStatus(String.valueOf(a.getStatus()));
			// Each assignee kind fills its own columns. myItems holds the voted items for a vote
			// option and the item ids for a checklist assignee.
			if (a instanceof VoteOption) {
				ae.setComments(((VoteOption) a).getComment());
				ae.setMyItems(((VoteOption) a).serializeVotedItems());
			} else if (a instanceof CheckInAssignee) {
				ae.setUpdateDate(((CheckInAssignee) a).getCheckinTimeString());
				ae.setLocation(((CheckInAssignee) a).getGeo());
			} else if (a instanceof ChecklistAssignee) {
				ae.setMyItems(((ChecklistAssignee) a).getItemIds());
			} else if (a instanceof BillAssignee) {
				BillAssignee b = (BillAssignee) a;
				ae.setCost(L(b.cost));
				ae.setBalance(L(b.balance));
				ae.setReceive(L(b.received));
				ae.setPrepay(L(b.prePay));
				ae.setPay(L(b.pay));
			}
			ok = ok & assigneeDao.insert(ae);
		}

		if (t instanceof VoteTask) {
			for (VoteItem item : ((VoteTask) t).voteItems) {
				CheckItemEntity ce = new CheckItemEntity();
				// An item without a server id gets a fresh negative id. For example, if the
				// smallest _id is 7 the new one is -1; if it is -3 the new one is -4. Each new row
				// lowers the minimum for the next item.
				ce.setId(L(item.isOnServer() ? item.getObjId() : nextNegativeId("bugle_vote_choice_map")));
				ce.setTaskId(L(rowId));
				ce.setChoice(item.getName());
				ce.setVotedSum(item.getVotedSum());
				ok = ok & choiceDao.insertChoice(ce);
			}
		} else if (t instanceof CheckListTask) {
			for (Object o : ((CheckListTask) t).items) {
				CheckItem item = (CheckItem) o;
				CheckItemEntity ce = new CheckItemEntity();
				ce.setId(L(item.isOnServer() ? item.getObjId() : nextNegativeId("bugle_vote_choice_map")));
				ce.setTaskId(L(rowId));
				ce.setChoice(item.getName());
				// Checked and unchecked owners go to separate columns; fillTask parses them back
				// with parseIds.
				ce.setCheckedUids(item.getOwnerIdsWithValue(true));
				ce.setUncheckedUids(item.getOwnerIdsWithValue(false));
				ok = ok & choiceDao.insertChoice(ce);
			}
		} else if (t instanceof BillTask) {
			// Bills are linked by the task row id, so a draft's bills carry its negated id.
			for (Object o : ((BillTask) t).bills) {
				ok = ok & insertBill((Bill) o, rowId);
			}
		}
		return ok & insertPics(t, rowId, false);
	}

	boolean insertBill(Bill b, int taskRowId) {
		BillEntity e = new BillEntity();
		// The bill keeps its own id whether or not it is on the server, and its task link is the
		// task row id.
		e.setId(L(b.getObjId()));
		e.setActivityId(L(taskRowId));
		e.setSubmitterId(L(b.billerUid));
		e.setPayerId(L(b.payerUid));
		e.setBillType(String.valueOf(b.billType));
		e.setBillDesc(b.description);
		e.setMoney(L(b.amount));
		e.setPlace(b.place);
		e.setCreateDate(b.getCreateTimeString());
		e.setPaymentDate(b.formatTime(false));
		boolean ok = billDao.insert(e);
		// Shares are keyed by undertaker id, taken from the SparseArray key.
		for (int i = 0; i < b.shares.size(); i++) {
			BillShare s = (BillShare) b.shares.valueAt(i);
			BillOptionEntity se = new BillOptionEntity();
			se.setBillId(L(b.getObjId()));
			se.setUndertakerId(L(b.shares.keyAt(i)));
			se.setShare(L(s.share));
			se.setAmount(L(s.money));
			ok = ok & shareDao.insert(se);
		}
		return ok & insertPics(b, b.getObjId(), false);
	}

	/** Stores the bill of the task, in place of its earlier row. */
	public synchronized boolean saveBill(final Bill bill, final CommonTask task) {
		return write("saveBill", new Job() {
			boolean run() {
				// The bill is found under the task's row id, negated for a draft, so it replaces
				// the earlier row of the same task and bill.
				int rowId = taskRowId(task);
				return deleteBillRows(rowId, bill.getObjId()) && insertBill(bill, rowId);
			}
		});
	}

	public synchronized boolean updateBill(Bill bill, CommonTask task) {
		return saveBill(bill, task);
	}

	/** Stores the task with every bill it holds, and the given bill. */
	public synchronized boolean putBillWithTask(final Bill bill, final CommonTask task) {
		return write("putBillWithTask", new Job() {
			boolean run() {
				// The task is rewritten first, which also writes the bills it holds. The given
				// bill's rows are then replaced, so it is stored even when the task does not hold
				// it. && stops at the first failure, and write() rolls back.
				int rowId = taskRowId(task);
				return deleteTaskRows(rowId) && insertTask(task) && deleteBillRows(rowId, bill.getObjId())
						&& insertBill(bill, rowId);
			}
		});
	}

	/**
	 * Any type text other than these four, null included, gives a plain CommonTask.
	 */
	static CommonTask newTask(String typeText, int outingId) {
		if ("checkin".equals(typeText)) {
			return new CheckInTask(outingId);
		} else if ("vote".equals(typeText)) {
			return new VoteTask(outingId);
		} else if ("bill".equals(typeText)) {
			return new BillTask(outingId);
		} else if ("checklist".equals(typeText)) {
			return new CheckListTask(outingId);
		}
		return new CommonTask(outingId);
	}

	/**
	 * Any text other than "open" and "closed", null included, maps to 2, the status that isDraft
	 * treats as draft.
	 */
	static int statusCode(String statusText) {
		if ("open".equals(statusText)) {
			return 0;
		} else if ("closed".equals(statusText)) {
			return 1;
		}
		return 2;
	}

	/**
	 * Fills the task from its rows: items come before the assignees that point at them, and the
	 * assignees before the bills linked to their billers.
	 */
	void fillTask(CommonTask t, Task e) {
		// Related rows are looked up by the row id from the entity, which is negative for a draft.
		int rowId = I(e.getId());
		t.outingId = I(e.getActivityId());
		t.title = e.getSubject();
		t.description = e.getDescription();
		t.setPriority(e.getPriority());
		t.setStatus(statusCode(e.getStatus()));
		t.assignerId = I(e.getAssignerId());
		t.decision = I(e.getDecision());
		// Only the exact text "false" turns location off; null and any other text turn it on.
		t.needLocation = !"false".equals(e.getProcess());
		t.setReminder(parseInt(e.getReminder(), 0), false);
		// Each date field is cleared before its setter, so no earlier value survives a reload.
		t.createDate = null;
		t.setCreateDate(e.getCreateDate());
		t.startDate = null;
		t.setStartDate(e.getStartDate());
		t.dueDate = null;
		t.setDueDate(e.getDueDate());
		t.syncDate = null;
		t.setSyncDate(e.getSyncDate());
		t.location = e.getLocation();
		// Assignees are rebuilt from scratch below, after the items they point at.
		t.assignees.clear();

		if (t instanceof CheckInTask) {
			((CheckInTask) t).setNeedSum(I(e.getAssignedNo()));
			((CheckInTask) t).setDoneSum(I(e.getFinishedNo()));
		} else if (t instanceof VoteTask) {
			VoteTask vt = (VoteTask) t;
			vt.setTotalPeople(I(e.getAssignedNo()));
			vt.setVotedPeople(I(e.getFinishedNo()));
			vt.voteItems.clear();
			// Only a positive stored id becomes the item's id, so an item stored under a fresh
			// negative id keeps the id it was created with.
			List rows = choiceDao.getChoices(L(rowId));
			for (int i = 0; rows != null && i < rows.size(); i++) {
				CheckItemEntity ce = (CheckItemEntity) rows.get(i);
				VoteItem item = new VoteItem(vt, ce.getChoice());
				if (I(ce.getId()) > 0) {
					item.setObjId(I(ce.getId()));
				}
				item.setVotedSum(ce.getVotedSum());
			}
		} else if (t instanceof CheckListTask) {
			CheckListTask ct = (CheckListTask) t;
			ct.items.clear();
			List rows = choiceDao.getChoices(L(rowId));
			for (int i = 0; rows != null && i < rows.size(); i++) {
				CheckItemEntity ce = (CheckItemEntity) rows.get(i);
				CheckItem item = new CheckItem(ct, ce.getChoice());
				if (I(ce.getId()) > 0) {
					item.setObjId(I(ce.getId()));
				}
				// Checked owners are put as true and unchecked ones as false. A uid in both lists
				// ends up false because it comes second.
				for (int uid : parseIds(ce.getCheckedUids())) {
					item.itemOwners.put(uid, true);
				}
				for (int uid : parseIds(ce.getUncheckedUids())) {
					item.itemOwners.put(uid, false);
				}
			}
		} else if (t instanceof BillTask) {
			BillTask bt = (BillTask) t;
			bt.totalCost = I(e.getTotalCost());
			bt.totalIncome = I(e.getTotalIncome());
			bt.totalBalance = I(e.getTotalBalance());
			// Bills are cleared here and rebuilt below, after the assignees.
			bt.bills.clear();
		}

		List assignees = assigneeDao.findByTaskId(L(rowId));
		for (int i = 0; assignees != null && i < assignees.size(); i++) {
			TaskAssigneeEntity ae = (TaskAssigneeEntity) assignees.get(i);
			Assignee a = t.getOrCreateAssignee(I(ae.getAssigneeId()));
			// A missing or non-numeric status text falls back to 1.
			a.setStatus(parseInt(ae.getStatus(), 1));
			if (a instanceof VoteOption) {
				((VoteOption) a).setComment(ae.getComments());
				((VoteOption) a).setVotedItems(ae.getMyItems());
			} else if (a instanceof CheckInAssignee) {
				((CheckInAssignee) a).setCheckinTime(ae.getUpdateDate());
				((CheckInAssignee) a).setGeo(ae.getLocation());
			} else if (a instanceof ChecklistAssignee) {
				// Items the server knows are found by id; the local ones (id 0) below by owner.
				for (int itemId : parseIds(ae.getMyItems())) {
					// An id of 0 is not looked up. When findItemById gives null, nothing is added.
					CheckItem item = itemId != 0 ? ((CheckListTask) t).findItemById(itemId) : null;
					if (item != null && !((ChecklistAssignee) a).containsItem(item)) {
						((ChecklistAssignee) a).addItem(item);
					}
				}
			} else if (a instanceof BillAssignee) {
				BillAssignee b = (BillAssignee) a;
				b.cost = I(ae.getCost());
				b.balance = I(ae.getBalance());
				b.received = I(ae.getReceive());
				b.prePay = I(ae.getPrepay());
				b.pay = I(ae.getPay());
			}
		}

		// Items without an id are linked through their owners: each uid in itemOwners, checked or
		// not, gets the item.
		if (t instanceof CheckListTask) {
			CheckListTask ct = (CheckListTask) t;
			for (Object o : ct.items) {
				CheckItem item = (CheckItem) o;
				if (item.getObjId() != 0) {
					continue;
				}
				for (int i = 0; i < item.itemOwners.size(); i++) {
					ChecklistAssignee a = ct.getCheckListAssignee(item.itemOwners.keyAt(i));
					if (!a.containsItem(item)) {
						a.addItem(item);
					}
				}
			}
		} else if (t instanceof BillTask) {
			BillTask bt = (BillTask) t;
			List bills = billDao.findByActivityId(L(rowId));
			for (Object row : bills) {
				BillEntity be = (BillEntity) row;
				// Each bill is built with its submitter id. Description, place and dates keep the
				// Bill's own values when their column is null, and billType keeps its value when
				// the text is not a number.
				Bill b = new Bill(bt, I(be.getSubmitterId()));
				b.payerUid = I(be.getPayerId());
				b.billType = parseInt(be.getBillType(), b.billType);
				if (be.getBillDesc() != null) {
					b.description = be.getBillDesc();
				}
				b.amount = I(be.getMoney());
				if (be.getPlace() != null) {
					b.place = be.getPlace();
				}
				if (be.getPaymentDate() != null) {
					b.setTime(be.getPaymentDate());
				}
				if (be.getCreateDate() != null) {
					b.setCreateTime(be.getCreateDate());
				}
				// Shares are read by the stored bill id and keyed by undertaker id through
				// putShare.
				List shares = shareDao.findByBillId(be.getId());
				for (int i = 0; shares != null && i < shares.size(); i++) {
					BillOptionEntity se = (BillOptionEntity) shares.get(i);
					BillShare s = new BillShare(b);
					s.share = I(se.getShare());
					s.money = I(se.getAmount());
					b.putShare(I(se.getUndertakerId()), s);
				}
				// The bill's pictures are read before link is called with the stored bill id.
				loadPics(b, I(be.getId()), false);
				b.link(I(be.getId()));
			}
		}

		// The task's own pictures come after everything else, and the timestamp is set last, after
		// every other setter.
		loadPics(t, rowId, false);
		t.setTimeStamp(J(e.getTimestamp()));
	}

	/**
	 * Reads the tasks of a server activity into it: published ones into tasks (refilling those it
	 * has), drafts into draftTasks in place of the drafts it held, each with a new local id.
	 */
	public synchronized boolean loadTasks(final Outting outting) {
		// Tasks are stored only for server activities, so a draft has nothing to read.
		if (!outting.isOnServer()) {
			return true;
		}
		return read("loadTasks", new Job() {
			boolean run() {
				List rows = taskDao.getTasksByActivityId(L(outting.getObjId()));
				// draftTasks is cleared before reading and refilled only from negative rows, so
				// drafts come back as new objects through putDraftTask.
				outting.draftTasks.clear();
				for (Object row : rows) {
					Task e = (Task) row;
					int rowId = I(e.getId());
					CommonTask t;
					// The sign of the row id separates drafts from published tasks, as taskRowId
					// stored them.
					if (rowId < 0) {
						t = newTask(e.getTaskType(), outting.getObjId());
						fillTask(t, e);
						outting.putDraftTask(t);
					} else {
						t = (CommonTask) outting.getTask(rowId);
						// A published task is reused only while its type text still matches.
						// Otherwise a new object of the stored type replaces it, for example a
						// stored "vote" row over an in-memory checklist task.
						if (t == null || !String.valueOf(t.getTaskTypeText(false)).equals(e.getTaskType())) {
							t = newTask(e.getTaskType(), outting.getObjId());
							t.setObjId(rowId);
						}
						fillTask(t, e);
						synchronized (outting.tasks) {
							outting.tasks.put(rowId, t);
						}
					}
				}
				return true;
			}
		});
	}

	/** Reads the task's rows into it; false when it is not stored. */
	public synchronized boolean loadTask(final CommonTask task) {
		return read("loadTask", new Job() {
			boolean run() {
				// The row is found under the task's current row id, so a task whose draft state
				// changed since it was saved is not found.
				Task e = taskDao.getTaskById(L(taskRowId(task)));
				if (e == null) {
					return false;
				}
				fillTask(task, e);
				return true;
			}
		});
	}

	// ---- pictures ----

	boolean insertPics(BmsObject obj, int objectId, boolean draft) {
		// Each picture row records the session user as owner, the given id and the object's type
		// name. The draft flag picks the table.
		boolean ok = true;
		for (int i = 0; i < obj.pics.size(); i++) {
			ObjPic pic = obj.pics.get(i);
			DraftPicture d = new DraftPicture();
			d.setOwnerId(L(MyApplication.getUserSession().getUid()));
			d.setTitle(pic.title);
			d.setObjectId(L(objectId));
			d.setObjectType(obj.getTypeName());
			d.setName(pic.getPicName());
			d.setFileName(pic.getPicFileName());
			d.setUrl(pic.picUrl);
			d.setNeedDownload(pic.needDownload);
			d.setNeedUpload(pic.needUpload);
			ok = ok & (draft ? draftPictureDao.insert(d) : pictureDao.insert(d));
		}
		return ok;
	}

	/** Replaces the object's pictures by the stored ones. */
	void loadPics(BmsObject obj, int objectId, boolean draft) {
		// Rows are matched by id and by the object's own type name, so pictures of another kind of
		// object with the same id are not mixed in.
		List rows = draft ? draftPictureDao.findByObjectIdAndType(L(objectId), obj.getTypeName())
				: pictureDao.findByObject(L(objectId), obj.getTypeName());
		// The pictures are cleared even when the query returns no rows.
		obj.pics.clear();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			DraftPicture d = (DraftPicture) rows.get(i);
			ObjPic pic = new ObjPic(obj);
			pic.setPicName(d.getName());
			pic.setPicFileName(d.getFileName());
			pic.title = d.getTitle();
			pic.picUrl = d.getUrl();
			pic.needDownload = d.isNeedDownload();
			pic.needUpload = d.isNeedUpload();
			obj.pics.add(pic);
		}
	}

	/** The DAOs delete pictures by object id alone; this one also matches the object type. */
	boolean deletePics(String table, int objectId, String objectType) {
		try {
			// The table name comes from the caller and is joined into the SQL text, while the id
			// and type are passed as bound arguments.
			helper.getWritableDatabase().execSQL("delete from '" + table + "' where object_id=? AND object_type=?",
					new Object[] { objectId, objectType });
			return true;
		} catch (RuntimeException e) {
			Logger.log(Logger.levelError, "BmsStorage", "deletePics: " + e);
			return false;
		}
	}

	/** A row id below every id of the table and below 0, for a row whose object has no server id. */
	int nextNegativeId(String table) {
		Cursor cursor = helper.getWritableDatabase().rawQuery("select min(_id) from '" + table + "'", null);
		try {
			// An empty result falls back to 0 here.
			long min = cursor.moveToFirst() ? cursor.getLong(0) : 0;
			// Math.min with 0 keeps the result below 0 even when every id is positive. For
			// example, a smallest id of 12 gives -1, and -6 gives -7.
			return (int) Math.min(min, 0) - 1;
		} finally {
			cursor.close();
		}
	}

	// ---- helpers ----

	static int currentUserId() {
		// 0 stands for no current user.
		return DataStore.currentUser != null ? DataStore.currentUser.getObjId() : 0;
	}

	static Long L(int value) {
		return Long.valueOf(value);
	}

	/**
	 * A null column gives 0, and a value outside the int range is narrowed by intValue.
	 */
	static int I(Long value) {
		return value == null ? 0 : value.intValue();
	}

	/**
	 * A null column gives 0.
	 */
	static long J(Long value) {
		return value == null ? 0L : value.longValue();
	}

	static int parseInt(String text, int fallback) {
		try {
			// Surrounding spaces are trimmed first. For example, " 7" gives 7, while null or "x"
			// gives the fallback.
			return text == null ? fallback : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Ids of a comma list such as "3, 9"; null gives none. */
	static ArrayList<Integer> parseIds(String list) {
		// Parts that fail to parse become -1 and are dropped, along with negative ids and empty
		// parts. For example, "3, x, -2, 9" gives 3 and 9.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (list != null) {
			for (String part : list.split(",")) {
				int id = parseInt(part, -1);
				if (id >= 0) {
					ids.add(id);
				}
			}
		}
		return ids;
	}
}
