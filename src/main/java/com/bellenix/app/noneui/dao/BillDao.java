/*
 * Stores BillEntity rows in the 'bugle_bill' table, each tied to an activity through activity_id,
 * using the helper given at construction for every call. createTable builds the 12-column schema,
 * wiping any stored bills, and must run before the other calls. Bills are read and deleted per
 * activity, and replace pairs a delete that matches both activity and id with a fresh insert that
 * writes the same columns findByActivityId reads.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.entity.BillEntity;

import java.util.ArrayList;
import java.util.List;

public class BillDao {
	BugleDatabaseHelper dbHelper = null;

	public BillDao(BugleDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	// Drops and recreates the bill table
	public boolean createTable() {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		boolean ret = true;

		try{
			// Dropping first discards every stored bill, so this rebuilds the schema rather than
			// upgrading it.
			db.execSQL("DROP TABLE IF EXISTS 'bugle_bill'");
			String createTableSql = "CREATE TABLE " +
											"'bugle_bill' "+
											"(" +
											"_id INTEGER PRIMARY KEY,"+
											"activity_id INTEGER,"+
											"submitter_id INTEGER,"+
											"payer_id INTEGER,"+
											"bill_type TEXT,"+
											"subject TEXT,"+
											"bill_desc TEXT,"+
											"money INTEGER,"+
											"place TEXT,"+
											"create_date TEXT,"+
											"payment_date TEXT,"+
											"modify_date TEXT "+
											")";
			db.execSQL(createTableSql);

		}catch(Exception e){
			 ret = false;
		}

		return ret;
	}

	public boolean deleteByActivityId(int activityId){

		// Removes all bills of one activity; when no row matches, it still returns true.
		String deleteSql = "delete from 'bugle_bill' where activity_id=" + String.valueOf(activityId);
		boolean ret = true;

		try{
			this.dbHelper.getWritableDatabase().execSQL(deleteSql);
		}catch(Exception e){
			ret = false;
		}

		return ret;

	}

	public boolean deleteByActivityAndId(int activityId, int id){

		// Both activity_id and _id must match, so a bill with this id that is filed under another
		// activity stays in place.
		String deleteSql = "delete from 'bugle_bill' where activity_id=" + String.valueOf(activityId) + " AND _id=" + String.valueOf(id);
		boolean ret = true;

		try{
			this.dbHelper.getWritableDatabase().execSQL(deleteSql);
		}catch(Exception e){
			ret = false;
		}

		return ret;

	}

	// Deletes the stored bill of the same activity and id, then inserts the entity anew
	public boolean replace(BillEntity bE){

		boolean ret = true;

		// Example: a stored bill with _id 5 under activity 1 and an entity with _id 5 under
		// activity 2; the delete matches nothing, the insert then hits the primary key, and
		// replace returns false.
		if(ret)
			ret = deleteByActivityAndId(bE.getActivityId().intValue(), bE.getId().intValue());

		if(ret)
			ret = insert(bE);

		return ret;

	}

	public List findByActivityId(Long activityId){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		List infoList = new ArrayList();

		Cursor cursor = null;

		// A null activityId throws a NullPointerException here, before the try.
		String[] selectionArgs = new String[] {activityId.toString()};

		try{

			String[] columns = new String[] {"_id", "activity_id","submitter_id","payer_id","bill_type",
					"subject","bill_desc","money","place","create_date","payment_date","modify_date"};
			String selection = "activity_id=?";

			cursor = db.query("'bugle_bill'", columns, selection, selectionArgs, null, null, "_id");
			// When no bills match, the list created at the start is returned empty, so this method
			// never returns null.
			if (cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					BillEntity bE = new BillEntity();
					bE.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					bE.setActivityId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("activity_id"))));
					bE.setSubmitterId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("submitter_id"))));
					bE.setPayerId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("payer_id"))));
					bE.setBillType(cursor.getString(cursor.getColumnIndexOrThrow("bill_type")));
					bE.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
					bE.setBillDesc(cursor.getString(cursor.getColumnIndexOrThrow("bill_desc")));
					bE.setMoney(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("money"))));
					bE.setPlace(cursor.getString(cursor.getColumnIndexOrThrow("place")));
					bE.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("create_date")));
					bE.setPaymentDate(cursor.getString(cursor.getColumnIndexOrThrow("payment_date")));
					bE.setModifyDate(cursor.getString(cursor.getColumnIndexOrThrow("modify_date")));
					infoList.add(bE);
					cursor.moveToNext();
			   }
			}

		}catch(Exception e){

		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		// After an exception the list holds whatever bills were mapped before it, and it is
		// returned rather than discarded.
		return infoList;

	}

	public boolean insert(BillEntity bE){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		boolean ret = true;

		try{
			// Placeholders bind in the order of the Object array, which must match the column
			// list; money is stored in an INTEGER column.
			db.execSQL("insert into 'bugle_bill'" +
					"(_id,activity_id,submitter_id,payer_id,bill_type,subject,bill_desc,money,place,create_date,payment_date,modify_date)values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { bE.getId(), bE.getActivityId(), bE.getSubmitterId(), bE.getPayerId(), bE.getBillType(),
							bE.getSubject(), bE.getBillDesc(), bE.getMoney(),
							bE.getPlace(), bE.getCreateDate(), bE.getPaymentDate(),
							bE.getModifyDate()});
		}catch(Exception e){
			ret = false;
		}

		return ret;
	}

}
