/*
 * Builds and reads the 'bugle_checkitem_assignee_map' table, where each row ties a check item and
 * an assignee to a task together with a status text. createTable drops and recreates the table,
 * which deletes existing rows. findByTaskId returns a task's rows as CheckItemAssigneeMapEntity
 * objects in _id order.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.entity.CheckItemAssigneeMapEntity;

import java.util.ArrayList;
import java.util.List;

public class CheckItemAssigneeMapDao {
	BugleDatabaseHelper dbHelper = null;

	public CheckItemAssigneeMapDao(BugleDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	// Drops and recreates the check item assignee map table
	public boolean createTable() {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		boolean ret = true;

		try{
			// The drop comes first so that the create never meets an existing table; if the create
			// fails, false is returned after the old rows are already gone.
			db.execSQL("DROP TABLE IF EXISTS 'bugle_checkitem_assignee_map'");
			String createTableSql = "CREATE TABLE " +
											"'bugle_checkitem_assignee_map' "+
											"(" +
											"_id INTEGER PRIMARY KEY,"+
											"task_id INTEGER,"+
											"check_item_id INTEGER,"+
											"assignee_id INTEGER,"+
											"status TEXT "+
											")";
			db.execSQL(createTableSql);
		}catch(Exception e){
			 ret = false;
		}

		return ret;
	}


	public List findByTaskId(Long taskId){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// This remains null when the task has no rows or when the query throws, so the method
		// never returns an empty list.
		List infoList = null;

		Cursor cursor = null;

		// A null taskId throws a NullPointerException here, outside the try.
		String[] selectionArgs = new String[] {taskId.toString()};

		try{

			String[] columns = new String[] {"_id", "task_id","check_item_id","assignee_id","status"};
			String selection = "task_id=?";

			cursor = db.query("'bugle_checkitem_assignee_map'", columns, selection, selectionArgs, null, null, "_id");
			if (cursor != null && cursor.getCount() != 0){

				infoList = new ArrayList();
				cursor.moveToFirst();
				// Starting at the first row, the loop runs getCount() times and advances with
				// moveToNext after each entity is added.
				for (int i = 0; i < cursor.getCount(); i++) {
					CheckItemAssigneeMapEntity cEntity = new CheckItemAssigneeMapEntity();
					cEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					cEntity.setTaskId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("task_id"))));
					cEntity.setCheckItemId(cursor.getLong(cursor.getColumnIndexOrThrow("check_item_id")));
					cEntity.setAssigneeId(cursor.getLong(cursor.getColumnIndexOrThrow("assignee_id")));
					cEntity.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
					infoList.add(cEntity);
					cursor.moveToNext();
			   }
			}

		}catch(Exception e){
			// Entities mapped before the failure are dropped along with the list.
			infoList = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return infoList;

	}

}
