/*
 * Reads and writes rows of the bugle_task SQLite table as Task objects, through the database that
 * the shared BugleDatabaseHelper opens. recreateTable drops and rebuilds the table with the 26
 * columns that the other methods name. insert and update write rows, and getTaskById and
 * getTasksByActivityId map those columns back onto Task setters. update is built from deleteById
 * followed by insert, because insert always supplies _id itself and a duplicate _id breaks the
 * primary key. Each method catches the exceptions raised inside its try block and reports them
 * only through its return value: false, null or a list cut short.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {
	/**
	 * Set by the constructor; every method asks it for a writable database on each call rather
	 * than keeping one open.
	 */
	BugleDatabaseHelper dbHelper = null;

	public TaskDao(BugleDatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Returns the Task whose _id equals id, or null when no row matches or the read fails. A null
	 * id throws NullPointerException before the try block, so that case is not caught.
	 */
	public Task getTaskById(Long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		Task entity = null;

		// Each value is found by name through getColumnIndexOrThrow, so this order matters only
		// for the columns[n] indexes below. A column missing from the table throws, and the method
		// then returns null.
		String[] columns = { "_id", "activity_id", "task_type", "subject",
				"description", "priority", "status", "assigner_id",
				"notify_req", "ack_req", "notify_content", "choice_comments",
				"process", "reminder", "create_date", "start_date", "due_date",
				"decision", "sync_date", "assigned_no", "finished_no",
				"total_cost", "total_income", "total_balance", "timestamp",
				"location" };

		String[] selectionArgs = { id.toString() };

		try {
			// _id is the primary key, so at most one row matches, and only the first row is read.
			cursor = db.query("'bugle_task'", columns, "_id=?",
					selectionArgs, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				entity = new Task();

				entity.setId(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[0])));
				entity.setActivityId(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[1])));
				entity.setTaskType(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[2])));
				entity.setSubject(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[3])));
				entity.setDescription(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[4])));
				entity.setPriority(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[5])));
				entity.setStatus(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[6])));
				entity.setAssignerId(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[7])));
				entity.setNotifyReq(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[8])));
				entity.setAckReq(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[9])));
				entity.setNotifyContent(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[10])));
				entity.setChoiceComments(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[11])));
				entity.setProcess(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[12])));
				entity.setReminder(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[13])));
				entity.setCreateDate(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[14])));
				entity.setStartDate(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[15])));
				entity.setDueDate(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[16])));
				entity.setDecision(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[17])));
				entity.setSyncDate(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[18])));
				entity.setAssignedNo(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[19])));
				entity.setFinishedNo(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[20])));
				entity.setTotalCost(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[21])));
				entity.setTotalIncome(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[22])));
				entity.setTotalBalance(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[23])));
				entity.setTimestamp(cursor.getLong(cursor
						.getColumnIndexOrThrow(columns[24])));
				entity.setLocation(cursor.getString(cursor
						.getColumnIndexOrThrow(columns[25])));
			}

		} catch (Exception e) {
			// A failed query or missing column returns null, just like a missing row, and finally
			// still closes the cursor.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entity;
	}

	/**
	 * Drops every stored task and rebuilds an empty table. If the drop succeeds but the create
	 * throws, false is returned and no table is left.
	 */
	public boolean recreateTable() {
		boolean res = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS 'bugle_task'");
			db.execSQL(sb.toString());

			sb = new StringBuilder();

			sb.append("CREATE TABLE 'bugle_task' (");
			// INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with a null id
			// gets one assigned.
			sb.append("_id INTEGER PRIMARY KEY,");
			sb.append("activity_id INTEGER,");
			sb.append("task_type TEXT,");
			sb.append("subject TEXT,");
			sb.append("description TEXT,");
			sb.append("priority TEXT,");
			sb.append("status TEXT,");
			sb.append("assigner_id INTEGER,");
			sb.append("notify_req TEXT,");
			sb.append("ack_req TEXT,");
			sb.append("notify_content TEXT,");
			sb.append("choice_comments TEXT,");
			sb.append("process TEXT,");
			sb.append("reminder TEXT,");
			sb.append("create_date TEXT,");
			sb.append("start_date TEXT,");
			sb.append("due_date TEXT,");
			sb.append("decision INTEGER,");
			sb.append("sync_date TEXT,");
			sb.append("assigned_no INTEGER,");
			sb.append("finished_no INTEGER,");
			sb.append("total_cost INTEGER,");
			sb.append("total_income INTEGER,");
			sb.append("total_balance INTEGER,");
			sb.append("timestamp INTEGER,");
			sb.append("location TEXT ");
			sb.append(")");

			db.execSQL(sb.toString());

			res = true;

		} catch (Exception e) {
			return res;
		}

		return res;
	}

	/**
	 * The id is written into the SQL text as a decimal int: 42 gives "delete from 'bugle_task'
	 * where _id=42". execSQL reports no row count, so true means only that the statement ran, even
	 * when no row matched.
	 */
	public boolean deleteById(int id) {
		boolean res = false;

		StringBuilder sb = new StringBuilder();

		sb.append("delete from 'bugle_task' where _id=");
		sb.append(String.valueOf(id));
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

	// Replaces the stored row: delete by id, then insert again
	public boolean update(Task entity) {
		boolean res = false;

		// getId() is narrowed with intValue, so an id above Integer.MAX_VALUE wraps: 4294967297
		// becomes 1 and the delete targets _id=1. A null id throws NullPointerException here, and
		// that exception is not caught.
		res = deleteById(entity.getId().intValue());
		if (res) {
			// This is reached even when no row existed, so update also creates new rows. If this
			// insert fails, false is returned and the row deleted above stays gone.
			res = insert(entity);
		}

		return res;
	}

	/**
	 * Returns every task of one activity in ascending _id order, or an empty list when there are
	 * none.
	 */
	public List getTasksByActivityId(Long activity_id) {
		List res = new ArrayList();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		Task task = null;

		String[] columns = { "_id", "activity_id", "task_type", "subject",
				"description", "priority", "status", "assigner_id",
				"notify_req", "ack_req", "notify_content", "choice_comments",
				"process", "reminder", "create_date", "start_date", "due_date",
				"decision", "sync_date", "assigned_no", "finished_no",
				"total_cost", "total_income", "total_balance", "timestamp",
				"location" };

		String[] selectionArgs = { activity_id.toString() };

		try {
			cursor = db.query("'bugle_task'", columns, "activity_id=?",
					selectionArgs, null, null, "_id");

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				// The loop is bounded by getCount, and moveToNext at its end advances one row per
				// pass, so each matching row is read once.
				for (int m = 0; m < cursor.getCount(); ++m) {
					task = new Task();

					task.setId(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[0])));
					task.setActivityId(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[1])));
					task.setTaskType(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[2])));
					task.setSubject(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[3])));
					task.setDescription(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[4])));
					task.setPriority(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[5])));
					task.setStatus(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[6])));
					task.setAssignerId(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[7])));
					task.setNotifyReq(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[8])));
					task.setAckReq(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[9])));
					task.setNotifyContent(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[10])));
					task.setChoiceComments(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[11])));
					task.setProcess(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[12])));
					task.setReminder(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[13])));
					task.setCreateDate(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[14])));
					task.setStartDate(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[15])));
					task.setDueDate(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[16])));
					task.setDecision(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[17])));
					task.setSyncDate(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[18])));
					task.setAssignedNo(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[19])));
					task.setFinishedNo(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[20])));
					task.setTotalCost(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[21])));
					task.setTotalIncome(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[22])));
					task.setTotalBalance(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[23])));
					task.setTimestamp(cursor.getLong(cursor
							.getColumnIndexOrThrow(columns[24])));
					task.setLocation(cursor.getString(cursor
							.getColumnIndexOrThrow(columns[25])));

					res.add(task);

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			// A failure partway returns the tasks already added, so a short list cannot be told
			// apart from a complete one.
			return res;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return res;
	}

	/**
	 * Binds the 26 values by position, so the Object[] order must follow the column list in the
	 * SQL text. res starts true and turns false on any exception, such as a duplicate _id breaking
	 * the primary key.
	 */
	public boolean insert(Task entity) {
		boolean res = true;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.execSQL("insert into 'bugle_task'(_id,activity_id,task_type,subject,description,priority,status,assigner_id,notify_req,ack_req,notify_content,choice_comments,process,reminder,create_date,start_date,due_date,decision,sync_date,assigned_no,finished_no,total_cost,total_income,total_balance,timestamp,location)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { entity.getId(), entity.getActivityId(),
							entity.getTaskType(), entity.getSubject(),
							entity.getDescription(), entity.getPriority(),
							entity.getStatus(), entity.getAssignerId(),
							entity.getNotifyReq(), entity.getAckReq(),
							entity.getNotifyContent(),
							entity.getChoiceComments(), entity.getProcess(),
							entity.getReminder(), entity.getCreateDate(),
							entity.getStartDate(), entity.getDueDate(),
							entity.getDecision(), entity.getSyncDate(),
							entity.getAssignedNo(), entity.getFinishedNo(),
							entity.getTotalCost(), entity.getTotalIncome(),
							entity.getTotalBalance(), entity.getTimestamp(),
							entity.getLocation() });

		} catch (Exception e) {
			res = false;
		}

		return res;
	}

}
