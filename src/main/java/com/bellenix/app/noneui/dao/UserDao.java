/*
 * Stores user records in a SQLite table, one row per User keyed by _id, and loads them back.
 * createTable drops and recreates the table, insert writes all 28 columns with an explicit id,
 * replace deletes the row with the same id before inserting, and findOthers reads every row except
 * one id, ordered by id. The registered and contact flags are stored as 1 or 0 and read back as
 * true only for 1. Failures of the SQL statements are caught and reported as false or null rather
 * than thrown.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.storage.data.User;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	BugleDatabaseHelper dbHelper = null;
	
	public UserDao(BugleDatabaseHelper dbHelper){
		super();
		this.dbHelper = dbHelper;
	}

	// Loads every stored user except the one with the given id.
	public List findOthers(Long userId){
		// Stays null when no other user is stored or when reading fails; this method never returns
		// an empty list.
		List users = null;
		User user = null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String[] tableColumns = new String[]{"_id",
												"login_name",
												"display_name",
												"user_password",
												"user_name_easemob",
												"user_password_easemob",
												"img_small_url",
												"img_large_url",
												"img_hd_url",
												"mobile_number",
												"email",
												"gender",
												"province",
												"city",
												"contact_state",
												"location",
												"register_date",
												"last_logon_date",
												"last_access_date",
												"last_logon_ip",
												"logon_state",
												"state",
												"roles",
												"description",
												"is_registered",
												"is_contact",
												"timestamp",
												"myoutings"
												};
		String whereClause = "_id!=?";
		// A null userId throws NullPointerException here, outside the try, rather than producing
		// null.
		String[] whereArgs = new String[]{userId.toString()};
		Cursor cursor = null;
		try{
			// The column array must match the table's column names. A name absent from the table
			// makes the query throw, which is caught below and returned as null.
			cursor = db.query("'bugle_draft_user'", tableColumns, whereClause, whereArgs,null,null,"_id");
			if(cursor==null||cursor.getCount()==0){
				users = null;
			}else{
				users = new ArrayList();
				cursor.moveToFirst();
				
				for(int i=0; i<cursor.getCount(); i++){
					user = new User();
					user.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					user.setLoginName(cursor.getString(cursor.getColumnIndexOrThrow("login_name")));
					user.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
					user.setUserPassword(cursor.getString(cursor.getColumnIndexOrThrow("user_password")));
					user.setUserNameEasemob(cursor.getString(cursor.getColumnIndexOrThrow("user_name_easemob")));
					user.setUserPasswordEasemob(cursor.getString(cursor.getColumnIndexOrThrow("user_password_easemob")));
					user.setImgSmallUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_small_url")));
					user.setImgLargeUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_large_url")));
					user.setImgHdUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_hd_url")));
					user.setMobileNumber(cursor.getString(cursor.getColumnIndexOrThrow("mobile_number")));
					user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
					user.setGender(cursor.getString(cursor.getColumnIndexOrThrow("gender")));
					user.setProvince(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("province"))));
					user.setCity(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("city"))));
					user.setContactState(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("contact_state"))));
					user.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
					user.setRegisterDate(cursor.getString(cursor.getColumnIndexOrThrow("register_date")));
					user.setLastLogonDate(cursor.getString(cursor.getColumnIndexOrThrow("last_logon_date")));
					user.setLastAccessDate(cursor.getString(cursor.getColumnIndexOrThrow("last_access_date")));
					user.setLastLogonIp(cursor.getString(cursor.getColumnIndexOrThrow("last_logon_ip")));
					user.setLogonState(cursor.getString(cursor.getColumnIndexOrThrow("logon_state")));
					// state is read with getInt, while the other numeric columns use getLong.
					user.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
					user.setRoles(cursor.getString(cursor.getColumnIndexOrThrow("roles")));
					user.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
					// Only a stored 1 becomes true; insert writes these flags as 1 or 0.
					user.setRegistered((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("is_registered"))).intValue() == 1)?true:false);
					user.setContact((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("is_contact"))).intValue() == 1)?true:false);
					user.setTimestamp(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))));
					user.setMyOutings(cursor.getString(cursor.getColumnIndexOrThrow("myoutings")));
					users.add(user);
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			// Discards any users already read, so a failure partway through the loop yields null
			// rather than a partial list.
			users = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return users;
		
	}
	
	/**
	 * Dropping first erases all stored users. Returns true only when both statements succeed,
	 * while a failure to open the database propagates to the caller.
	 */
	public boolean createTable(){
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE 'bugle_draft_user' (_id INTEGER PRIMARY KEY,"
				+ "login_name TEXT,"
				+ "display_name TEXT,"
				+ "user_password TEXT,"
				+ "user_name_easemob TEXT,"
				+ "user_password_easemob TEXT,"
				+ "img_small_url TEXT,"
				+ "img_large_url TEXT,"
				+ "img_hd_url TEXT,"
				+ "mobile_number TEXT,"
				+ "email TEXT,"
				+ "gender TEXT,"
				+ "province INTEGER,"
				+ "city INTEGER,"
				+ "contact_state INTEGER,"
				+ "location TEXT,"
				+ "register_date TEXT,"
				+ "last_logon_date TEXT,"
				+ "last_access_date TEXT,"
				+ "last_logon_ip TEXT,"
				+ "logon_state TEXT,"
				+ "state INTEGER,"
				+ "roles TEXT,"
				+ "description TEXT,"
				+ "is_registered INTEGER,"
				+ "is_contact INTEGER,"
				+ "timestamp INTEGER,"
				+ "myoutings TEXT )";
		
		try{
			db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_user'");
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns true whenever the delete runs, whether or not a row had this id.
	 */
	public boolean deleteById(int _id){
		boolean result = false;
		String sql = "delete from 'bugle_draft_user' where _id=" + String.valueOf(_id);
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	// Deletes the stored row with the user's id, then inserts the user.
	public boolean replace(User user){
		// The Long id is narrowed to int for the delete; a null id throws before anything changes.
		int _id = user.getId().intValue();
		boolean result = this.deleteById(_id);
		// The insert runs only after a successful delete. If the insert fails, the old row stays
		// deleted and false is returned, because the two steps share no transaction.
		if(result){
			result = insert(user);
		}
		return result;
	}
	
	/**
	 * Binds the 28 values positionally, so the argument array must follow the column list order
	 * exactly. result stays true unless execSQL throws, for example when the _id already exists,
	 * which replace avoids by deleting first.
	 */
	public boolean insert(User user){
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String sql = "insert into 'bugle_draft_user'("
				+ "_id,"
				+ "login_name,"
				+ "display_name,"
				+ "user_password,"
				+ "user_name_easemob,"
				+ "user_password_easemob,"
				+ "img_small_url,"
				+ "img_large_url,"
				+ "img_hd_url,"
				+ "mobile_number,"
				+ "email,"
				+ "gender,"
				+ "province,"
				+ "city,"
				+ "contact_state,"
				+ "location,"
				+ "register_date,"
				+ "last_logon_date,"
				+ "last_access_date,"
				+ "last_logon_ip,"
				+ "logon_state,"
				+ "state,"
				+ "roles,"
				+ "description,"
				+ "is_registered,"
				+ "is_contact,"
				+ "timestamp,"
				+ "myoutings"
				+ ")"
			+	"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			db.execSQL(sql, new Object[]{user.getId(),
											user.getLoginName(),
											user.getDisplayName(),
											user.getUserPassword(),
											user.getUserNameEasemob(),
											user.getUserPasswordEasemob(),
											user.getImgSmallUrl(),
											user.getImgLargeUrl(),
											user.getImgHdUrl(),
											user.getMobileNumber(),
											user.getEmail(),
											user.getGender(),
											user.getProvince(),
											user.getCity(),
											user.getContactState(),
											user.getLocation(),
											user.getRegisterDate(),
											user.getLastLogonDate(),
											user.getLastAccessDate(),
											user.getLastLogonIp(),
											user.getLogonState(),
											user.getState(),
											user.getRoles(),
											user.getDescription(),
											user.isRegistered()?1:0,
											user.isContact()?1:0,
											user.getTimestamp(),
											user.getMyOutings()});
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
}
