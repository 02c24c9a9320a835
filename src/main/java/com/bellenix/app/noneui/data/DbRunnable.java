package com.bellenix.app.noneui.data;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.SyncGlobalTimestamp;
import com.bellenix.app.noneui.VBTSAPI.SyncObjectTimestamp;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Runs one db operation chosen by opCode and reports to the handler with message what: arg1 is 0
 * on success, 1 on failure, obj is arg1.
 */
public class DbRunnable implements Runnable {
	boolean flag = false;
	Handler handler = null;
	int opCode = 0;
	int what = 0;
	int ownerId = 0;
	boolean success = true;
	Object arg1 = null;
	Object arg2 = null;

	/**
	 * arg2 comes before arg1. The owner id is taken from the session when the runnable is built,
	 * not when it runs.
	 */
	public DbRunnable(Handler handler, int what, int opCode, Object arg2, Object arg1) {
		this.handler = handler;
		this.what = what;
		this.opCode = opCode;
		this.ownerId = MyApplication.getUserSession().getUserId();
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	/**
	 * Deletes the backup and marks the main db ok, so the next restoreDbFile will not copy the old
	 * backup back over.
	 */
	public static void resetDatabase() {
		MyApplication.dbHelper.verifyDaosReady();
		
		getBackupFile().delete();
		MyApplication.getUserSession().putBoolean("MAIN_DB_OK", true);
		MyApplication.getUserSession().putBoolean("BACKUP_DB_OK", false);
	}
    static File getBackupFile() {
    	return new File(MyApplication.getInstance().getFilesDir(), "Bugle.db.backup");
    }

	void finish() {
		notifyResult();
		Logger.log(Logger.levelDebug, "DBRunnable", "end for action " + opCode);
	}

	/**
	 * Returns false on a null file or any io error. The destination is opened, and so emptied,
	 * before the source; if the source cannot be opened the destination is left empty.
	 */
	boolean copyFile(File srcFile, File destFile) {
		boolean result = true;
		if (srcFile != null && destFile != null) {
		    FileOutputStream out = null;
		    FileInputStream in = null;
		    try {
		        Logger.log(Logger.levelDebug, "DBRunnable", String.format("copyFile %s -> %s", srcFile.getPath(), destFile.getPath()));
                out = new FileOutputStream(destFile);
		        in = new FileInputStream(srcFile);

		        // Transfer bytes from in to out
		        byte[] buf = new byte[10240];
		        int len;
		        while ((len = in.read(buf, 0, buf.length)) != -1) {
		            out.write(buf, 0, len);
		        }
		        out.flush();
		        out.close();
		        in.close();
		    } catch(Exception ex) {
		    	Logger.log(Logger.levelError, "copyFile", "failed in the file io");
				if (MyApplication.debugLogging) ex.printStackTrace();
		        result = false;
		    } finally {
		        closeQuietly(out);
		        closeQuietly(in);
		    }
		} else {
	    	Logger.log(Logger.levelError, "DBRunnable", "copyFile: null File");
			result = false;
		}
		return result;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Sends at most one message, since the handler is cleared after sending.
	 */
	void notifyResult() {
		if (handler != null) {
			if (success) {
				handler.obtainMessage(what, 0, 0, arg1).sendToTarget();
			} else {
		    	Logger.log(Logger.levelError, "DBRunnable", "DB opt fail for: " + opCode);

				handler.obtainMessage(what, 1, 0, arg1).sendToTarget();
			}
			// syncAll notifies early after a good local read; clearing here keeps the later
			// finish() from sending a second message.
			handler = null;
		}
	}

	/**
	 * save all objects to the DB; on success the DB file is backed up.
	 * @return false if saving failed
     */
	boolean writeFullDb() {
		long start = 0;
		if (MyApplication.syncPaused) {
			start = System.nanoTime();
		}

		// Cleared before writing, so a write that stops midway leaves it false and the next
		// restoreDbFile copies the backup back.
		MyApplication.getUserSession().putBoolean("MAIN_DB_OK", false);

		MyApplication.dbHelper.verifyDaosReady();
		// save all DAO objects
		boolean success = true;
		if (MyApplication.dbHelper.syncAll()) {
			// Records whose data the db holds; readFullDb and readFullDb2 reset the db when this
			// differs from the current owner.
			MyApplication.getUserSession().saveInt("DB_OWNER_ID", this.ownerId);
			MyApplication.getUserSession().putBoolean("MAIN_DB_OK", true);

			// Must follow setting MAIN_DB_OK, since backupDbFile copies nothing while it is false.
			backupDbFile();

			if (MyApplication.syncPaused) {
				AppUtils.logElapsed("dbFullWrite - done", start);
			}

			if (MyApplication.loggingOut) {
				DbDumper dump = new DbDumper(true);
				dump.dump2("db write Success by dbFullWrite");
			}

		} else {
			Logger.log(Logger.levelError, "DBRunnable", "dbFullWrite: db.save() false");
            success = false;
		}
		return success;
	}

	/**
	 * restore all objects from DB
	 * @return true when read from db is success, false when fail to read from db
	 *
	 * when read from db is failed, resetDatabase() is called.
	 */
	boolean readFullDb() {
		long start = 0;
		if (MyApplication.syncPaused) {
			start = System.nanoTime();
		}

		// 0 when no write has recorded an owner.
		int sessionId = MyApplication.getUserSession().readInt("DB_OWNER_ID", 0);

		boolean success = true;
		// verify this user, ownerId.
		if (sessionId != this.ownerId) {
			success = false;
	    	Logger.log(Logger.levelDebug, "DBRunnable", "dbFullRead clean DB due to change user.");
		} else {

			// A false flag is left by a write that did not finish; restoreDbFile then copies the
			// backup, if marked ok, over the db file.
			if (!MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false)) {
				Logger.log(Logger.levelDebug, "DBRunnable", " dbFullRead odd !!!! MAIN_DB_OK: false. . restore DB file as workaround");
				restoreDbFile();
            }

			success = MyApplication.dbHelper.loadAll(this.ownerId);

			if (success) {
				if (MyApplication.syncPaused) {
					AppUtils.logElapsed("dbFullRead - done", start);
				}

				if (MyApplication.loggingOut) {
					DbDumper dump = new DbDumper(true);
					dump.dump2("db read Success by dbFullRead");
				}
			} else {

                Logger.log(Logger.levelError, "DBRunnable", "dbFullRead: odd!!! - db.load return false");
			}
		}

		// failed to read from db, then do clean up db
		if (!success) {
			// Also deletes the backup, so a rejected or unreadable db is not restored from it
			// later.
			resetDatabase();
		}

		return success;
	}

	/**
	 * sync process
	 * - load the DB of the current user, if there is one
	 * - get global timestamp from server.
	 * - get own profile if it is stale
	 * - sync the stale object categories and save their timestamps
	 * - log in to chat
	 * @return false if a sync request failed
	 */
	boolean syncAll() {
		boolean success = true;
		
		long start = 0;
		if(MyApplication.syncPaused){
			start = System.nanoTime();
		}

		// With no logged-in user, the local read is skipped and only the server sync below runs.
		if (MyApplication.getUserSession().getUserId() != 0) {
			// restore DB file
			boolean result = readFullDb2();
			if (!result) {
				// fail to restore data into memory
				MyApplication.getInstance().initConfig();
			} else {
				// Tells the caller right away that local data is in memory; the message from
				// finish() is then dropped.
				notifyResult();
			}
		}

		if (MyApplication.autoSyncEnabled) {
			// get timestamp
			SyncGlobalTimestamp getTimestamp = new SyncGlobalTimestamp();
			getTimestamp.run();
			// 201 still counts as failure but is not logged as an error.
			if (getTimestamp.getRetCode() != 0){
				if (getTimestamp.getRetCode() != 201) {
					Logger.log(Logger.levelError, "DBRunnable", "dbSync, SyncGlobalTimestamp error:  " + getTimestamp.getRetCode());
				}
				success = false;
			} else {
				if(MyApplication.syncPaused){
					AppUtils.logElapsed("dbSync- by get Global TS.", start);
				}

				if (MyApplication.debugLogging) {
					DataStore.logTimestamps();
				}

				// get Accountprofile.
				if (DataStore.isMyProfileStale()) {
					// no callback.
					MyApplication.getVbtsApiManager().getAccountProfile(null, 0, DataStore.getCurrentUser());
				}

				// bits of the categories to sync: 1 activities, 2 tasks, 4 groups, 8 profiles
				int category = 0;
				if (DataStore.isActivityStale()) {
					category |= 1;
				}
				if (DataStore.isFriendProfileStale() || DataStore.isFriendshipStale()) {
					category |= 8;
				}

				if (DataStore.isGroupStale()) {
					category |= 4;
				}
				if (DataStore.isTaskStale()) {
					category |= 2;
				}

				// Example: only activities and tasks stale gives category 3; 0 means nothing to
				// sync.
				if (category != 0) {
					// notify progress dialog started.
					MyApplication.getInstance().notifyFullSyncStarted(category);

					SyncObjectTimestamp getObjTS = new SyncObjectTimestamp(category, 0);
					getObjTS.run();
					SyncObjectTimestamp.SyncStatus syncStatus = getObjTS.getSyncStatus();
					// Non-short-circuit &: success also turns false when the sync reports no
					// update.
					success = success & syncStatus.hasUpdate();

					if (getObjTS.getRetCode() == 201) {
						success = false;
					}

					// Only categories reported as synced get the server timestamp stored; the
					// others keep theirs.
					if (syncStatus.sync_a) {
						DataStore.setActivityTs(DataStore.activityTsServer, false);
					}
					if (syncStatus.sync_g) {
						DataStore.setGroupTs(DataStore.groupTsServer, false);
					}
					if (syncStatus.sync_t) {
						DataStore.setTaskTs(DataStore.taskTsServer, false);
					}
					if (syncStatus.sync_p) {
						DataStore.setFriendshipTs(DataStore.friendshipTsServer, false);
                        DataStore.setFriendProfileTs(DataStore.friendProfileTsServer, false);
					}

					// save timestamp info.
					MyApplication.getInstance();
					MyApplication.dbHelper.saveSettings();

					// notify progress dialog end
					MyApplication.getInstance().notifyFullSyncDone(category, syncStatus);
				}
				if(MyApplication.syncPaused){
					AppUtils.logElapsed("dbSync- by get 2nd TS ", start);
				}

				MyApplication.getInstance().ensureEmChatLogin();
				if(MyApplication.syncPaused){
					AppUtils.logElapsed("dbSync- by HX Login ", start);
				}

				if(MyApplication.syncPaused){
					AppUtils.logElapsed("dbSync- done, success", start);
				}
			}
		} else {
			// no auto sync;
			if(MyApplication.syncPaused){
				AppUtils.logElapsed("dbSync- exit1, enableTS = false", start);
			}
		}
		
		// With autoSync disabled this stays true, whatever the local read gave.
		return success;
	}


	/**
	 * copy the real db file to the backup DB file when the main DB is marked ok
	 * and the db file exists.
	 */
	void backupDbFile() {
		File bkDbFile = getBackupFile();
		File dbFile = getDbFile();

		if (MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false) && dbFile.exists()) {
	    	// Cleared before copying so a partly written backup is never marked ok.
	    	MyApplication.getUserSession().putBoolean("BACKUP_DB_OK", false);
	    	if (copyFile(dbFile, bkDbFile)) {
	    		MyApplication.getUserSession().putBoolean("BACKUP_DB_OK", true);
	    	} else {
		    	Logger.log(Logger.levelError, "DBRunnable", "backupDBFile, failed to copy from dbfile to bkfile");
	    	}

		} else {
	    	Logger.log(Logger.levelError, "DBRunnable", "backupDBFile, DB is not ok being backup file");
		}
	}


	/**
	 * restore the backup DB file as actual db file when the main DB is not ok,
	 * then make sure the db is open and its daos are ready.
	 */
	void restoreDbFile() {
		if (!MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false)) {
	    	if (MyApplication.getUserSession().getBoolean("BACKUP_DB_OK", false)) {

	    		File bkDbFile = getBackupFile();
	        	if (bkDbFile.exists()) {
	    		
		    		if (MyApplication.dbHelper != null) {
			        	// first of all, close previous instance before the db file is replaced
		    			MyApplication.dbHelper.closeDatabase();
		    			// Nulled so a fresh BmsStorage opens the replaced file below.
		    			MyApplication.dbHelper = null;
		    		}

		        	File dbFile = getDbFile();
		        	if(copyFile(bkDbFile, dbFile)) {
		    			MyApplication.getUserSession().putBoolean("MAIN_DB_OK", true);
		        	} else { // fail to restore db file as backup file.
				    	Logger.log(Logger.levelCritical, "DBRunnable", "restoreDBFile, failed to copy from bkfile to dbfile");
				    	// With no usable copy, the backup is marked bad and the db file removed,
				    	// so the db opened below does not start from the partial copy.
				    	MyApplication.getUserSession().putBoolean("BACKUP_DB_OK", false);
						// cleanup db
						dbFile.delete();
		        	}
	        	}  else {
			    	Logger.log(Logger.levelError, "DBRunnable", "dbRestore: BACKUP_DB_OK: true, but file exist false.");
			    	// Returns before the open step; dbHelper was not closed on this path.
			    	return;
	        	}
	    	}
		}

        if (MyApplication.dbHelper == null) {
			// new instance opens the db
	    	MyApplication.dbHelper = new BmsStorage(MyApplication.getInstance());

            if (!MyApplication.dbHelper.openDatabase()) {
            	Logger.log(Logger.levelCritical, "DBRunnable", "db.open fail");
            }
        }

		// Reached when no backup was used: the db as opened is accepted as the main db.
		if (!MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false)) {
			MyApplication.dbHelper.verifyDaosReady();
			MyApplication.getUserSession().putBoolean("MAIN_DB_OK", true);
		}
	}

    File getDbFile() {
		// Sits in the app's databases dir, the sibling of the files dir.
		return new File(MyApplication.getInstance().getFilesDir().getParent() + "/databases/Bugle.db");
	}


	/**
	 * runs the db operation given by opCode and notifies the handler with the result.
	 * opCode 5 reads the db, 6 writes it, 7 syncs all, 8 writes it once if saves are pending.
	 */
	@Override
	public void run() {
		// Reports success without touching the db, since success starts true.
		if (!MyApplication.dbEnabled) {
			finish();
			return;
		}

		switch (opCode) {
			case 8:
				// skip the single write if the db is in use
				if (!MyApplication.getInstance().tryAcquireDb()) {
					Logger.log(Logger.levelDebug, "DBRunnable", "db buzy, skip OP_WRITE_DB_ONE");
					finish();
					return;
				}
				break;
			default:
				// wait until the db is free
				MyApplication.getInstance().acquireDb();
		}
		
		// Runs before every operation, so a db left unfinished by an earlier write is restored
		// first.
		restoreDbFile();

		switch (opCode) {
		
		case 5: // read db
			success = readFullDb();
			break;
		case 6: // write db
			{
				// keep writing while more saves were requested during the last write
				int savingCacheProcessed = 0;

				// dbSavingCache counts pending save requests. Example: 2 at start and 3 after the
				// first write, so a second write runs; still 3 after it, so the loop ends.
				while(MyApplication.dbSavingCache > savingCacheProcessed) {
					savingCacheProcessed = MyApplication.dbSavingCache;
					success = writeFullDb();
					if (!success) {
						break;
					} else {
						Logger.log(Logger.levelDebug, "DBRunnable", String.format("finished dbWrite for cache %d and MyApplication.dbSavingCache = %d", savingCacheProcessed, MyApplication.dbSavingCache));
					}
				}

				// Subtracts what was processed, also after a failed write; requests counted since
				// stay pending.
				MyApplication.dbSavingCache = MyApplication.dbSavingCache - savingCacheProcessed;
			}
			break;

		case 7: // sync all
			success = syncAll();
			break;

		case 8: // write db once for the saves pending now
			{
				if (MyApplication.dbSavingCache > 0) {
					int savingCacheProcessed = MyApplication.dbSavingCache;
					success = writeFullDb();
					// Subtracts only what was processed: 2 processed and 3 pending now leaves 1
					// for a later write.
					MyApplication.dbSavingCache = MyApplication.dbSavingCache - savingCacheProcessed;
				} else {
					Logger.log(Logger.levelDebug, "DBRunnable", "MyApplication.dbSavingCache = 0, skip OP_WRITE_DB_ONE");
				}
			}
			break;

		case 9:
			// dbHelper stays set after closing; restoreDbFile only rebuilds it when it is null.
			MyApplication.dbHelper.closeDatabase();		
			break;

		// individual contacts
		case 11:
			success = MyApplication.dbHelper.saveUser((UserProfile) arg1);
			break;
		case 12:
			success = MyApplication.dbHelper.loadUser((UserProfile) arg1);
			break;
		case 13:
			success = MyApplication.dbHelper.loadContacts();
			break;
		case 14:
			success = MyApplication.dbHelper.loadUnknownContacts();
			break;
		case 15:
			success = MyApplication.dbHelper.deleteUser((UserProfile) arg1);
			break;

		// activities
		case 31:
			success = MyApplication.dbHelper.deleteActivity((Outting) arg1);
			break;
		case 32:
			success = MyApplication.dbHelper.loadActivities();
			break;
		case 33:
			success = MyApplication.dbHelper.loadDraftActivities();
			break;
		case 34:
			success = MyApplication.dbHelper.deleteActivityGroup((Outting) arg1);
			break;
		case 35:
			success = MyApplication.dbHelper.loadActivityGroup((Outting) arg1);
			break;
		case 36:
			success = MyApplication.dbHelper.loadActivityMembers((Outting) arg1);
			break;

		// chat groups
		case 52:
			success = MyApplication.dbHelper.loadGroups((Outting) arg1);
			break;
		case 53:
			success = MyApplication.dbHelper.deleteGroup((BmsGroup) arg1);
			break;
		case 54:
			success = MyApplication.dbHelper.loadGroup((BmsGroup) arg1);
			break;
		case 55:
			success = MyApplication.dbHelper.loadGroupMembers((BmsGroup) arg1);
			break;

		// tasks and bills
		case 62:
			success = MyApplication.dbHelper.loadTasks((Outting) arg1);
			break;
		case 63:
			success = MyApplication.dbHelper.saveTask((CommonTask) arg1);
			break;
		case 64:
			success = MyApplication.dbHelper.loadTask((CommonTask) arg1);
			break;
		case 65:
			success = MyApplication.dbHelper.deleteTask((CommonTask) arg1);
			break;
		case 66:
			// The bill is arg1, its task arg2.
			success = MyApplication.dbHelper.saveBill((Bill) arg1, (CommonTask) arg2);
			break;
		case 67:
			success = MyApplication.dbHelper.updateBill((Bill) arg1, (CommonTask) arg2);
			break;

		// settings
		case 91:
			success = MyApplication.dbHelper.saveSettings();
			break;	
		case 92:
			success = MyApplication.dbHelper.loadSettings();
			break;

		// keywords
		case 181:
			success = MyApplication.dbHelper.saveKeyword((String) arg1);
			break;
		case 182:
			success = MyApplication.dbHelper.loadKeywords();
			break;
		case 183:
			success = MyApplication.dbHelper.saveKeywords();
			break;

		// Unknown op codes do nothing and report success.
		default:
			break;
		}

		// Pairs with acquireDb or tryAcquireDb above; every path past them releases here.
		MyApplication.getInstance().releaseDb();

		// Saves counted while this op held the db had their write-once skipped; write them now
		// (not after closing the db).
		if (opCode != 9 && (opCode != 8 || success) && MyApplication.dbSavingCache > 0) {
			MyApplication.getInstance().startDbTask(null, 0, 8, null, null);
		}

		finish();
	}

	/**
	 * Like readFullDb, but loads each part separately and adds tasks and groups for every
	 * activity; resets the db on any failure.
	 */
	boolean readFullDb2() {
		boolean result = true;

		long start = 0;
		if (MyApplication.syncPaused) {
			start = System.nanoTime();
		}

        // verify this user, ownerId.
        if (MyApplication.getUserSession().readInt("DB_OWNER_ID", 0) != this.ownerId) {
			Logger.log(Logger.levelDebug, "DBRunnable", "dbFullRead2: clean DB due to change user.");
            result = false;
        } else {

			if (!MyApplication.getUserSession().getBoolean("MAIN_DB_OK", false)) {
				Logger.log(Logger.levelDebug, "DBRunnable", "dbFullRead2: if not first run app, that is odd !!!! MAIN_DB_OK: false. . restore DB file as workaround");
				restoreDbFile();
			}

            // actual restore; every load runs even when an earlier one failed
			result = MyApplication.dbHelper.loadSettings()
					& true
					& MyApplication.dbHelper.loadUser(DataStore.getCurrentUser())
					& MyApplication.dbHelper.loadContacts()
					& MyApplication.dbHelper.loadActivities()
					& MyApplication.dbHelper.loadUnknownContacts()
					& MyApplication.dbHelper.loadDraftActivities()
					& MyApplication.dbHelper.loadKeywords();

            // Needs the activities loaded above; tasks and groups are loaded per activity.
            for (int actIndex = 0; actIndex < DataStore.activities.size(); actIndex++) {
                Outting act = (Outting) DataStore.activities.valueAt(actIndex);
				result = result
						& MyApplication.dbHelper.loadTasks(act)
                		& MyApplication.dbHelper.loadGroups(act);
            }

			// restore data for joined outtings
			for (int actIndex = 0; actIndex < DataStore.joinedActivities.size(); actIndex++) {
				Outting act = (Outting) DataStore.joinedActivities.valueAt(actIndex);
				// Operand order differs from above, but with & every load still runs.
				result = MyApplication.dbHelper.loadTasks(act) & result & MyApplication.dbHelper.loadGroups(act);
			}

			if (result) {

				if (MyApplication.syncPaused) {
					AppUtils.logElapsed("dbFullRead2 - done", start);
				}

				if (MyApplication.loggingOut) {
					DbDumper dump = new DbDumper(true);
					dump.dump2("db read Success by dbFullRead2");
				}
			} else {
				Logger.log(Logger.levelError, "DBRunnable", "odd!!! dbFullRead2 - db.load return false");
			}
        }

		// failed to read from db, then do clean up db
		if (!result) {
			// The backup is deleted too; syncAll reacts to false by calling initConfig.
			resetDatabase();
		}

		return result;
	}
}
