/*
 * Persists draft activities in a SQLite table, one row per ActivityEntity keyed by _id, using a
 * database obtained from the shared BugleDatabaseHelper. createTable drops and recreates the
 * table, so it must run before the other methods and erases any stored drafts. insert writes every
 * field with an explicit id, findAll reads all rows back ordered by id, and replace combines
 * deleteById with insert. Boolean flags are written as 1 or 0 and read back as true only when the
 * stored value equals 1. Failures of the SQL statements are caught and reported through the return
 * value (false, or null from findAll) rather than thrown.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.ActivityEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DraftActivityDao {
	/**
	 * Supplies the writable database on each call; every method dereferences it, so it must not be
	 * null.
	 */
	BugleDatabaseHelper dbHelper = null;
	
	public DraftActivityDao(BugleDatabaseHelper dbHelper){
		super();
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Dropping first means calling this on an existing table empties it. Returns true only when
	 * both the drop and the create succeed. The database is opened before the try, so a failure to
	 * open it propagates instead of returning false.
	 */
	public boolean createTable(){
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE 'bugle_draft_activity' (_id INTEGER PRIMARY KEY,"
				+ "activity_title TEXT,"
				+ "activity_desc TEXT,"
				+ "activity_status TEXT,"
				+ "activity_create_date TEXT,"
				+ "activity_start_date TEXT,"
				+ "activity_end_date TEXT,"
				+ "activity_place TEXT,"
				+ "activity_detail TEXT,"
				+ "activity_owner INTEGER,"
				+ "all_pic_url TEXT,"
				+ "owner_name TEXT,"
				+ "invitor INTEGER,"
				+ "invitees TEXT,"
				+ "male_sum INTEGER,"
				+ "female_sum INTEGER,"
				+ "child_sum INTEGER,"
				+ "car_sum INTEGER,"
				+ "decision INTEGER,"
				+ "im_updated INTEGER,"
				+ "detail_updated INTEGER,"
				+ "member_updated INTEGER,"
				+ "task_updated INTEGER,"
				+ "timestamp INTEGER )";
		
		try{
			db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_activity'");
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The id is concatenated into the SQL text as an int. Returns true whenever the statement
	 * runs, including when no row matched, so true does not mean a row was removed.
	 */
	public boolean deleteById(int _id){
		boolean result = false;
		String sql = "delete from 'bugle_draft_activity' where _id=" + String.valueOf(_id);
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	// Deletes the stored row with the entity's id, then inserts the entity.
	public boolean replace(ActivityEntity entity){
		// The Long id is narrowed to int for deleteById; a null id throws NullPointerException
		// here, before anything is deleted.
		int _id = entity.getId().intValue();
		boolean result = this.deleteById(_id);
		// The insert runs only after a successful delete. The two steps share no transaction, so
		// if the insert then fails, the old row stays deleted and false is returned.
		if(result){
			result = insert(entity);
		}
		return result;
	}
	
	/**
	 * Returns the drafts in ascending _id order as a raw List of ActivityEntity: an empty list
	 * when the table has no rows, and null when the query or reading any column throws.
	 */
	public List findAll(){
		List entityList = null;
		ActivityEntity activity = null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String[] tableColumns = new String[]{"_id",
												"activity_title",
												"activity_desc",
												"activity_status",
												"activity_create_date",
												"activity_start_date",
												"activity_end_date",
												"activity_place",
												"activity_detail",
												"activity_owner",
												"all_pic_url",
												"owner_name",
												"invitor",
												"invitees",
												"male_sum",
												"female_sum",
												"child_sum",
												"car_sum",
												"decision",
												"im_updated",
												"detail_updated",
												"member_updated",
												"task_updated",
												"timestamp",
												};
		Cursor cursor = null;
		try{
			cursor = db.query("'bugle_draft_activity'", tableColumns, null, null,null,null,"_id");
			if(cursor==null||cursor.getCount()==0){
				// no drafts: an empty list, not null
				entityList = new ArrayList();
			}else{
				entityList = new ArrayList();
				// Positions the cursor on the first row; the loop then reads getCount rows,
				// advancing once per iteration.
				cursor.moveToFirst();
				
				for(int i=0; i<cursor.getCount(); i++){
					activity = new ActivityEntity();
					// Each column index is looked up by name; a column missing from the cursor
					// throws, which is caught below and turns the whole result into null.
					activity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					activity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("activity_title")));
					activity.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("activity_desc")));
					activity.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("activity_status")));
					activity.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_create_date")));
					activity.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_start_date")));
					activity.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_end_date")));
					activity.setPlace(cursor.getString(cursor.getColumnIndexOrThrow("activity_place")));
					activity.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("activity_detail")));
					activity.setOwner(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("activity_owner"))));
					activity.setAllPicUrl(cursor.getString(cursor.getColumnIndexOrThrow("all_pic_url")));
					activity.setOwnerName(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
					activity.setInvitor(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("invitor"))));
					activity.setInvitees(cursor.getString(cursor.getColumnIndexOrThrow("invitees")));
					activity.setMaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("male_sum"))));
					activity.setFemaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("female_sum"))));
					activity.setChildSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("child_sum"))));
					activity.setCarSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("car_sum"))));
					activity.setDecision(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("decision"))));
					// The four update flags are true only for a stored 1; a 0 or any other number
					// reads as false, matching the 1/0 encoding that insert writes.
					activity.setImUpdated((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("im_updated"))) == 1)?true:false);
					activity.setDetailUpdated((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("detail_updated"))) == 1)?true:false);
					activity.setMemberUpdated((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("member_updated"))) == 1)?true:false);
					activity.setTaskUpdated((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("task_updated"))) == 1)?true:false);
					activity.setTimestamp(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))));
					entityList.add(activity);
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			// Any partly built list is discarded, so callers get either all rows or null.
			entityList = null;
		}finally{
			// Closing in finally releases the cursor on both success and failure.
			if(cursor != null){
				cursor.close();
			}
		}

		return entityList;
	}
	
	/**
	 * Writes one row with all 24 columns bound positionally, so the column list and the argument
	 * array must stay in the same order. The id is bound as given: an id already present violates
	 * the primary key and the method returns false, which is why replace deletes first.
	 */
	public boolean insert(ActivityEntity activity){
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String sql = "insert into 'bugle_draft_activity'("
				+ "_id,"
				+ "activity_title,"
				+ "activity_desc,"
				+ "activity_status,"
				+ "activity_create_date,"
				+ "activity_start_date,"
				+ "activity_end_date,"
				+ "activity_place,"
				+ "activity_detail,"
				+ "activity_owner,"
				+ "all_pic_url,"
				+ "owner_name,"
				
				+ "invitor,"
				+ "invitees,"
				+ "male_sum,"
				+ "female_sum,"
				+ "child_sum,"
				+ "car_sum,"
				+ "decision,"
				
				+ "im_updated,"
				+ "detail_updated,"
				+ "member_updated,"
				+ "task_updated,"
				+ "timestamp"
				+ ")"
			+	"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			// Booleans are bound as 1 or 0 so that findAll's check against 1 restores them.
			db.execSQL(sql, new Object[]{activity.getId(),
										activity.getTitle(),
										activity.getDesc(),
										activity.getStatus(),
										activity.getCreateDate(),
										activity.getStartDate(),
										activity.getEndDate(),
										activity.getPlace(),
										activity.getDetail(),
										activity.getOwner(),
										activity.getAllPicUrl(),
										activity.getOwnerName(),
										activity.getInvitor(),
										activity.getInvitees(),
										activity.getMaleSum(),
										activity.getFemaleSum(),
										activity.getChildSum(),
										activity.getCarSum(),
										activity.getDecision(),
										(activity.isImUpdated())?1:0,
										(activity.isDetailUpdated())?1:0,
										(activity.isMemberUpdated())?1:0,
										(activity.isTaskUpdated())?1:0,
										activity.getTimestamp()});
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
}
