/*
 * Stores which users belong to which activity, with an access role for each membership, in the
 * bugle_user_activity_map table. recreateTable defines that table, and insert adds one membership
 * row. deleteByActivityId clears every membership of one activity, and getUserMapsByActivityId
 * reads them back into a SparseArray keyed by user id. Every method catches the exceptions raised
 * inside its try block and signals failure through false or null.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.model.ActivityMemberEntity;

public class UserActivityMapDao {
	
	/**
	 * Set by the constructor; each method opens a writable database from it per call.
	 */
	BugleDatabaseHelper dbHelper = null;
	
	public UserActivityMapDao(BugleDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}
	
	// Returns the members keyed by user id, or null when none are found
	public SparseArray getUserMapsByActivityId(Long activity_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// Stays null unless at least one row matches, so callers must check for null rather than
		// for an empty array.
		SparseArray res = null;

		String[] columns = { "_id", "activity_id", "user_id", "accessrole"};

		String[] selectionArgs = { activity_id.toString() };

		try {
			cursor = db.query("'bugle_user_activity_map'", columns,
					"activity_id=?", selectionArgs, null, null, "_id");

			if (cursor != null && cursor.getCount() != 0) {
				res = new SparseArray();
				
				cursor.moveToFirst();
				
				for(int m = 0; m < cursor.getCount(); ++m){
					ActivityMemberEntity entity = new ActivityMemberEntity();

					entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(columns[0])));
					entity.setActivityId(cursor.getLong(cursor.getColumnIndexOrThrow(columns[1])));
					entity.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow(columns[2])));
					entity.setAccessRole(cursor.getInt(cursor.getColumnIndexOrThrow(columns[3])));
					// The key is the user id narrowed to int. SparseArray.append behaves like put
					// when the key is not above the last one, so a later row with the same user id
					// replaces the earlier member.
					res.append(entity.getUserId().intValue(), entity);
					
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			// An exception also yields null, the same result as an activity with no members.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}

	public boolean recreateTable() {
		boolean res = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS 'bugle_user_activity_map'");
			db.execSQL(sb.toString());

			sb = new StringBuilder();

			sb.append("CREATE TABLE 'bugle_user_activity_map' (");
			// AUTOINCREMENT lets insert leave out _id, and SQLite assigns a fresh value.
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("activity_id INTEGER,");
			sb.append("user_id INTEGER,");
			sb.append("accessrole INTEGER ");
			sb.append(")");

			db.execSQL(sb.toString());

			res = true;

		} catch (Exception e) {
			return res;
		}

		return res;
	}
	
	/**
	 * The activity id arrives as an int and goes into the SQL text as a decimal. true means the
	 * statement ran, even when no row matched.
	 */
	public boolean deleteByActivityId(int activity_id) {
		boolean res = false;

		StringBuilder sb = new StringBuilder();

		sb.append("delete from 'bugle_user_activity_map' where activity_id=");
		sb.append(String.valueOf(activity_id));
		String sql = sb.toString();

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL(sql);

			res = true;

		} catch (Exception e) {
			return res;
		}

		return res;
	}
	
	public boolean insert(ActivityMemberEntity entity) {
		boolean res = true;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Without an id the row gets one from AUTOINCREMENT
		if (entity.getId() == null) {
			try {
				db.execSQL(
						"insert into 'bugle_user_activity_map'(activity_id,user_id,accessrole)values(?,?,?)",
						new Object[] { entity.getActivityId(), entity.getUserId(),entity.getAccessRole() });

			} catch (Exception e) {
				res = false;
			}
		} else {
			// An explicit id that already exists breaks the primary key, so insert returns false.
			try {
				db.execSQL(
						"insert into 'bugle_user_activity_map'(_id,activity_id,user_id,accessrole)values(?,?,?,?)",
						new Object[] { entity.getId(), entity.getActivityId(), entity.getUserId(),entity.getAccessRole() });
			} catch (Exception e) {
				res = false;
			}
		}

		return res;
	}	

}
