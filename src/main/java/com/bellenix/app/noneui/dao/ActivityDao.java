/*
 * Maps ActivityEntity objects to and from the single SQLite table 'bugle_activity', using the
 * BugleDatabaseHelper passed to the constructor to get a writable database for every call.
 * createTable builds the 25-column schema that the other methods read and write, so it must run
 * first, and running it again wipes every stored activity. findById and findAll share one column
 * list and one row-to-entity mapping, and insert writes the same columns in the same order,
 * storing the four update flags as 1 or 0. SQL errors caught inside the methods come back as false
 * from the writers and as null from the readers.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.entity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityDao {
	/**
	 * Each method dereferences this helper, so a null helper makes most calls throw a
	 * NullPointerException, while deleteById catches it and returns false.
	 */
	BugleDatabaseHelper dbHelper = null;

	public ActivityDao(BugleDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	// Drops and recreates the activity table
	public boolean createTable() {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		boolean ret = true;

		try{
			// The drop runs first so that the create below never meets an existing table; all rows
			// are discarded, and if the create then fails the method returns false with the old
			// table already gone.
			db.execSQL("DROP TABLE IF EXISTS 'bugle_activity'");
			String createTableSql = "CREATE TABLE " +
											"'bugle_activity' "+
											"(" +
											"_id INTEGER PRIMARY KEY,"+
											"activity_title TEXT,"+
											"activity_desc TEXT,"+
											"activity_status TEXT,"+
											"activity_create_date TEXT,"+
											"activity_start_date TEXT,"+
											"activity_end_date TEXT,"+
											"activity_place TEXT,"+
											"activity_detail TEXT,"+
											"activity_owner INTEGER,"+
											"all_pic_url TEXT,"+
											"owner_name TEXT,"+
											"invitor INTEGER,"+
											"invitees TEXT,"+
											"male_sum INTEGER,"+
											"female_sum INTEGER,"+
											"child_sum INTEGER,"+
											"car_sum INTEGER,"+
											"decision INTEGER,"+
											"im_updated INTEGER,"+
											"detail_updated INTEGER,"+
											"member_updated INTEGER,"+
											"task_updated INTEGER,"+
											"timestamp INTEGER,"+
											"defgrpid INTEGER "+
											")";
			db.execSQL(createTableSql);

		}catch(Exception e){
			// Either statement failing lands here, and the method returns false instead of
			// throwing.
			ret = false;
		}

		return ret;
	}

	public ActivityEntity findById(Long id){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		Cursor cursor = null;

		ActivityEntity aE = null;
		// id.toString() runs before the try, so a null id throws a NullPointerException instead of
		// returning null.
		String[] selectionArgs = new String[] {id.toString()};
		try{
			String[] columns = new String[] {"_id", "activity_title","activity_desc","activity_status","activity_create_date",
					"activity_start_date","activity_end_date","activity_place","activity_detail","activity_owner","all_pic_url","owner_name","invitor",
					"invitees","male_sum","female_sum","child_sum","car_sum","decision","im_updated","detail_updated","member_updated","task_updated",
					"timestamp","defgrpid"};
			String selection = "_id=?";

			// _id is the INTEGER PRIMARY KEY, so at most one row can match.
			cursor = db.query("'bugle_activity'", columns, selection, selectionArgs, null, null, null);

			// With no match aE stays null, the same result as the error path, so a caller cannot
			// tell a missing activity from a failed query.
			if (cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();

				aE = new ActivityEntity();
				aE.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
				aE.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("activity_title")));
				aE.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("activity_desc")));
				aE.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("activity_status")));
				aE.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_create_date")));
				aE.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_start_date")));
				aE.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_end_date")));
				aE.setPlace(cursor.getString(cursor.getColumnIndexOrThrow("activity_place")));
				aE.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("activity_detail")));
				aE.setOwner(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("activity_owner"))));
				aE.setAllPicUrl(cursor.getString(cursor.getColumnIndexOrThrow("all_pic_url")));
				aE.setOwnerName(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
				aE.setInvitor(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("invitor"))));
				aE.setInvitees(cursor.getString(cursor.getColumnIndexOrThrow("invitees")));
				aE.setMaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("male_sum"))));
				aE.setFemaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("female_sum"))));
				aE.setChildSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("child_sum"))));
				aE.setCarSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("car_sum"))));
				aE.setDecision(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("decision"))));
				// A flag is true only for a stored 1; insert writes 1 or 0, but a row holding 2
				// would read back as false.
				aE.setImUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("im_updated"))) == 1 ? true : false);
				aE.setDetailUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("detail_updated"))) == 1 ? true : false);
				aE.setMemberUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("member_updated"))) == 1 ? true : false);
				aE.setTaskUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("task_updated"))) == 1 ? true : false);
				aE.setTimestamp(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))));
				aE.setDefGroupId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("defgrpid"))));
			}
		}catch(Exception e){
			// A partly filled entity is discarded, for example when getColumnIndexOrThrow cannot
			// find a column.
			aE = null;
		}finally{
			// Close runs on the success, no-match and error paths alike.
			if(cursor != null){
				cursor.close();
			}
		}

		return aE;

	}


	/**
	 * Returns every activity in ascending _id order: an empty list when the table has no rows, and
	 * null when the query or the mapping throws.
	 */
	public List findAll(){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		List infoList = new ArrayList();

		Cursor cursor = null;

		try{
			String[] columns = new String[] {"_id", "activity_title","activity_desc","activity_status","activity_create_date",
					"activity_start_date","activity_end_date","activity_place","activity_detail","activity_owner","all_pic_url","owner_name","invitor",
					"invitees","male_sum","female_sum","child_sum","car_sum","decision","im_updated","detail_updated","member_updated","task_updated",
					"timestamp","defgrpid"};

			cursor = db.query("'bugle_activity'", columns, null, null, null, null, "_id");

			if (cursor != null && cursor.getCount() != 0){
				infoList = new ArrayList();
				cursor.moveToFirst();
				// Starting at the first row, the loop runs getCount() times and calls moveToNext
				// after each add, so the list keeps the query's _id order.
				for (int i = 0; i < cursor.getCount(); i++) {
					ActivityEntity aE = new ActivityEntity();
					aE.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					aE.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("activity_title")));
					aE.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("activity_desc")));
					aE.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("activity_status")));
					aE.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_create_date")));
					aE.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_start_date")));
					aE.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("activity_end_date")));
					aE.setPlace(cursor.getString(cursor.getColumnIndexOrThrow("activity_place")));
					aE.setDetail(cursor.getString(cursor.getColumnIndexOrThrow("activity_detail")));
					aE.setOwner(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("activity_owner"))));
					aE.setAllPicUrl(cursor.getString(cursor.getColumnIndexOrThrow("all_pic_url")));
					aE.setOwnerName(cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
					aE.setInvitor(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("invitor"))));
					aE.setInvitees(cursor.getString(cursor.getColumnIndexOrThrow("invitees")));
					aE.setMaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("male_sum"))));
					aE.setFemaleSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("female_sum"))));
					aE.setChildSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("child_sum"))));
					aE.setCarSum(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("car_sum"))));
					aE.setDecision(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("decision"))));
					aE.setImUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("im_updated"))) == 1 ? true : false);
					aE.setDetailUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("detail_updated"))) == 1 ? true : false);
					aE.setMemberUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("member_updated"))) == 1 ? true : false);
					aE.setTaskUpdated(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("task_updated"))) == 1 ? true : false);
					aE.setTimestamp(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))));
					aE.setDefGroupId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("defgrpid"))));
					// This mapping has to stay in step with the one in findById and with the
					// column order in insert.
					infoList.add(aE);
					cursor.moveToNext();
				}
			}

		}catch(Exception e){
			// Rows already added are dropped, so the caller gets null, not a partial list.
			infoList = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return infoList;
	}

	public boolean deleteById(int id){

		// The id goes straight into the SQL text; deleting an id that has no row raises no error
		// and still returns true.
		String deleteSql = "delete from 'bugle_activity' where _id=" + String.valueOf(id);
		boolean ret = true;

		try{
			this.dbHelper.getWritableDatabase().execSQL(deleteSql);
		}catch(Exception e){
			ret = false;
		}

		return ret;

	}


	// Deletes the stored row with the same id, then inserts the entity anew
	public boolean replace(ActivityEntity aE){

		boolean ret = true;

		// aE.getId() is unboxed outside any try, so an entity with a null id makes replace throw a
		// NullPointerException instead of returning false.
		if(ret)
			ret = deleteById(aE.getId().intValue());

		// The insert runs only after the delete succeeds, so the entity's own _id cannot collide;
		// if the insert then fails, the old row is already gone and false is returned.
		if(ret)
			ret = insert(aE);

		return ret;

	}

	public boolean insert(ActivityEntity aE){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		boolean ret = true;

		try{
			// The 25 placeholders bind in the order of the Object array, so adding a column means
			// changing the column list, the placeholder count and the array together; a duplicate
			// _id raises a constraint error that is caught as false.
			db.execSQL("insert into 'bugle_activity'" + "(_id,activity_title,activity_desc,activity_status,activity_create_date,activity_start_date,activity_end_date,activity_place," +
					"activity_detail,activity_owner,all_pic_url,owner_name,invitor,invitees,male_sum,female_sum,child_sum,car_sum,decision,im_updated," +
					"detail_updated,member_updated,task_updated,timestamp,defgrpid)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { aE.getId(), aE.getTitle(), aE.getDesc(), aE.getStatus(), aE.getCreateDate(), aE.getStartDate(), aE.getEndDate(),
						aE.getPlace(), aE.getDetail(), aE.getOwner(), aE.getAllPicUrl(), aE.getOwnerName(), aE.getInvitor(),
						aE.getInvitees(), aE.getMaleSum(), aE.getFemaleSum(), aE.getChildSum(), aE.getCarSum(),
						aE.getDecision(), aE.isImUpdated() ? 1 : 0, aE.isDetailUpdated() ? 1 : 0, aE.isMemberUpdated() ? 1 : 0, aE.isTaskUpdated() ? 1 : 0, aE.getTimestamp(), aE.getDefGroupId() });

		}catch(Exception e){
			ret = false;
		}

		return ret;
	}

}
