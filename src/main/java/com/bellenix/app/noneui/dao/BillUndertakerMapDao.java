/*
 * Keeps the undertakers of each bill in 'bugle_bill_undertaker_map', one row per undertaker with
 * its share and amount, and reads them back as BillOptionEntity objects. createTable must run
 * first and wipes existing rows. Rows are then added one at a time with insert, removed per bill
 * with deleteByBillId and listed per bill with findByBillId.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.database.BugleDatabaseHelper;
import com.bellenix.app.noneui.data.entity.BillOptionEntity;

import java.util.ArrayList;
import java.util.List;

public class BillUndertakerMapDao {
	BugleDatabaseHelper dbHelper = null;

	public BillUndertakerMapDao(BugleDatabaseHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	// Drops and recreates the bill undertaker map table
	public boolean createTable() {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		boolean ret = true;

		try{
			db.execSQL("DROP TABLE IF EXISTS 'bugle_bill_undertaker_map'");
			String createTableSql = "CREATE TABLE " +
											"'bugle_bill_undertaker_map' "+
											"(" +
											"_id INTEGER PRIMARY KEY,"+
											"bill_id INTEGER,"+
											"undertaker_id INTEGER,"+
											"share INTEGER,"+
											"amount INTEGER "+
											")";
			db.execSQL(createTableSql);

		}catch(Exception e){
			 ret = false;
		}

		return ret;
	}

	public boolean deleteByBillId(int billId){

		// Clears every undertaker row of the bill at once; when no row matches, it still returns
		// true.
		String deleteSql = "delete from 'bugle_bill_undertaker_map' where bill_id=" + String.valueOf(billId);
		boolean ret = true;

		try{
			this.dbHelper.getWritableDatabase().execSQL(deleteSql);
		}catch(Exception e){
			ret = false;
		}

		return ret;

	}

	public List findByBillId(Long billId){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// This stays null unless rows are found, so both an unknown bill and a failed query return
		// null, and callers must check before iterating.
		List infoList = null;

		Cursor cursor = null;

		// A null billId throws a NullPointerException here, outside the try.
		String[] selectionArgs = new String[] {billId.toString()};

		try{

			String[] columns = new String[] {"_id", "bill_id","undertaker_id","share","amount"};
			String selection = "bill_id=?";

			// Ordering by _id returns the undertakers in ascending _id order.
			cursor = db.query("'bugle_bill_undertaker_map'", columns, selection, selectionArgs, null, null, "_id");
			if (cursor != null && cursor.getCount() != 0){

				infoList = new ArrayList();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					BillOptionEntity bue = new BillOptionEntity();
					bue.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					bue.setBillId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("bill_id"))));
					bue.setUndertakerId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("undertaker_id"))));
					bue.setShare(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("share"))));
					bue.setAmount(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("amount"))));
					infoList.add(bue);
					cursor.moveToNext();
			   }
			}

		}catch(Exception e){
			// Rows mapped before the failure are discarded.
			infoList = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return infoList;

	}

	public boolean insert(BillOptionEntity bue){

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		boolean ret = true;

		try{
			// The column order here must match the Object array; a repeated _id makes the insert
			// fail and return false.
			db.execSQL("insert into 'bugle_bill_undertaker_map'" +
					"(_id,bill_id,undertaker_id,share,amount)values(?,?,?,?,?)",
					new Object[] { bue.getId(), bue.getBillId(), bue.getUndertakerId(), bue.getShare(), bue.getAmount()});
		}catch(Exception e){
			ret = false;
		}

		return ret;
	}

}
