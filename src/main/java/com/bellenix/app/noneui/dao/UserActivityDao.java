/*
 * Keeps the membership rows of draft activities, each linking an activity id to a user id with an
 * access role. createTable recreates the table with an autoincrementing _id, insert adds one
 * membership, findByActivityId gathers an activity's members into a SparseArray, and
 * deleteByActivityId removes them all.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.bellenix.app.noneui.data.model.ActivityMemberEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

public class UserActivityDao {
	BugleDatabaseHelper dbHelper = null;
	
	public UserActivityDao(BugleDatabaseHelper dbHelper){
		super();
		this.dbHelper = dbHelper;
	}
	
	public boolean createTable(){
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// AUTOINCREMENT lets insert omit _id when a member has none.
		String sql = "CREATE TABLE 'bugle_draft_user_activity_map' (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "activity_id INTEGER,"
				+ "user_id INTEGER,"
				+ "accessrole INTEGER )";
		
		try{
			db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_user_activity_map'");
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Removes every membership of the activity. Returns true whenever the statement runs, whether
	 * or not any row matched.
	 */
	public boolean deleteByActivityId(int activity_id){
		boolean result = false;
		String sql = "delete from 'bugle_draft_user_activity_map' where " + "activity_id=" + String.valueOf(activity_id);
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	// Members of the activity, keyed by user id.
	public SparseArray findByActivityId(Long activity_id){
		// Stays null both for an activity with no members and on failure; callers get no empty
		// array.
		SparseArray members = null;
		ActivityMemberEntity member = null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String[] tableColumns = new String[]{"_id",
												"activity_id",
												"user_id",
												"accessrole"};
		String whereClause = "activity_id=?";
		String[] whereArgs = new String[]{activity_id.toString()};
		Cursor cursor = null;
		try{
			cursor = db.query("'bugle_draft_user_activity_map'", tableColumns, whereClause, whereArgs,null,null,"_id");
			if(cursor==null||cursor.getCount()==0){
				members = null;
			}else{
				members = new SparseArray();
				cursor.moveToFirst();
				
				for(int i=0; i<cursor.getCount(); i++){
					member = new ActivityMemberEntity();
					member.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					member.setActivityId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("activity_id"))));
					member.setUserId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("user_id"))));
					member.setAccessRole(cursor.getInt(cursor.getColumnIndexOrThrow("accessrole")));
					// Keyed by the user id narrowed to int. If two rows share a user id, the later
					// one in _id order replaces the earlier one in the array.
					members.append(member.getUserId().intValue(), member);
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			members = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return members;
	}
	
	public boolean insert(ActivityMemberEntity member){
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// With an id present, the row is inserted under that _id; a clash with an existing row
		// makes execSQL throw and the method return false.
		if(member.getId() == null){
			// no id yet: let the table assign one
			String sql = "insert into 'bugle_draft_user_activity_map'("
					+ "activity_id,"
					+ "user_id,"
					+ "accessrole"
					+ ")"
				+	"values(?,?,?)";
			try{
				db.execSQL(sql, new Object[]{member.getActivityId(),member.getUserId(),member.getAccessRole()});
			}catch(Exception e){
				result = false;
			}
		}else{
			String sql = "insert into 'bugle_draft_user_activity_map'("
					+ "_id,"
					+ "activity_id,"
					+ "user_id,"
					+ "accessrole"
					+ ")"
				+	"values(?,?,?,?)";
			try{
				db.execSQL(sql, new Object[]{member.getId(),member.getActivityId(),member.getUserId(),member.getAccessRole()});
			}catch(Exception e){
				result = false;
			}
		}
		
		return result;
	}
}
