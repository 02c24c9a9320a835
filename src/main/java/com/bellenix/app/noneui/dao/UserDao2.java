/*
 * Persists User records in the SQLite table bugle_user, reached through the shared
 * BugleDatabaseHelper. createTable rebuilds the table and insertUser writes one row from a User's
 * getters. replaceUser calls deleteUserById and then insertUser to overwrite the row with the same
 * _id. getUser and getOtherUsers read rows back into User objects column by column. Errors raised
 * inside each method's try block come back as false or null rather than as exceptions, so callers
 * must check the result.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.storage.data.User;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao2 {

	/**
	 * Supplied by the constructor; every method opens its database through it, so it must be
	 * non-null before any call.
	 */
	BugleDatabaseHelper helper = null;
	
	public UserDao2(BugleDatabaseHelper helper){
		this.helper = helper;
	}
	
	/**
	 * Drops any existing bugle_user table before creating it, so every stored user is discarded;
	 * call this only when an empty table is wanted. Returns true once both statements have run and
	 * false if either throws. The database is opened before the try, so a failure there reaches
	 * the caller as an exception.
	 */
	public boolean createTable(){
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{	
			String DropTableSql = "DROP TABLE IF EXISTS 'bugle_user'";
			db.execSQL(DropTableSql);	//先删除存在的表

			// Because _id is INTEGER PRIMARY KEY, inserting an id already present fails. The two
			// boolean flags are stored as INTEGER 0 or 1.
			String CreateTableSql = "CREATE TABLE 'bugle_user' ("
					+"_id INTEGER PRIMARY KEY,"
					+"login_name TEXT,"
					+"display_name TEXT,"
					+"user_password TEXT,"
					+"user_name_easemob TEXT,"
					+"user_password_easemob TEXT,"
					+"img_small_url TEXT,"
					+"img_large_url TEXT,"
					+"img_hd_url TEXT,"
					+"mobile_number TEXT,"
					+"email TEXT,"
					+"gender TEXT,"
					+"province INTEGER,"
					+"city INTEGER,"
					+"contact_state INTEGER,"
					+"location TEXT,"
					+"register_date TEXT,"
					+"last_logon_date TEXT,"
					+"last_access_date TEXT,"
					+"last_logon_ip TEXT,"
					+"logon_state TEXT,"
					+"state INTEGER,"
					+"roles TEXT,"
					+"description TEXT,"
					+"is_registered INTEGER,"
					+"is_contact INTEGER,"
					+"timestamp INTEGER,"
					+"myoutings TEXT )";
					db.execSQL(CreateTableSql);
			rc = true;
			}catch(Exception e){
				return false;
			}
		return rc;
	}
	
	/**
	 * Writes all 28 columns in one statement. The column list, the placeholder count and the
	 * argument array are matched by position, so adding or reordering a column means changing all
	 * three together.
	 */
	public boolean insertUser(User user)//插入一条用户信息
	{
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{
			String insertsql="insert into 'bugle_user'" 
					+"(_id,login_name,display_name,user_password,user_name_easemob,user_password_easemob,img_small_url,img_large_url,img_hd_url,mobile_number,email,gender,province,city,contact_state"
					+",location,register_date,last_logon_date,last_access_date,last_logon_ip,logon_state,state,roles,description"
					+",is_registered,is_contact,timestamp,myoutings)"
					+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(insertsql, new Object[]{
					user.getId(),	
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
					(user.isRegistered()==false)?0:1, //是否是自己注册
					(user.isContact()==false)?0:1, //是否是联系人
					user.getTimestamp(),
					user.getMyOutings()
			});
			// Reached only when execSQL did not throw; an _id collision or any other SQLite error
			// lands in the catch and yields false.
			rc =true;						
		}catch(Exception e){
			return rc;
		}
		return rc;
	}
	
	/**
	 * Deletes the row whose _id equals id and returns true whenever the statement runs, including
	 * when no row matched, because execSQL reports no affected-row count.
	 */
	public boolean deleteUserById(int id){
		boolean rc = false;
		try{
			SQLiteDatabase db =helper.getWritableDatabase();
			String sql="delete from 'bugle_user' where _id="+String.valueOf(id);
			db.execSQL(sql);
			rc = true;
		}catch(Exception e){
			return rc;
		}
		return rc;
	}
	
	/**
	 * Works both for stored and for new users: the delete succeeds even for an id not yet stored,
	 * so insertUser then runs either way. If the delete throws, no insert is attempted and false
	 * is returned.
	 */
	public boolean replaceUser(User user)//替换一条用户信息
	{
		boolean rc = false;
		rc = deleteUserById(user.getId().intValue());
		if(rc){
			rc = insertUser(user);
		}
		return rc;
	}
	
	/**
	 * Looks up one row by _id, passed as a bound selection argument. Returns a populated User, or
	 * null when no row matches or any step throws.
	 */
	public User getUser(Long id)
	{
		User o = null;		
		SQLiteDatabase db = helper.getWritableDatabase();
		String TABLE_NAME = "'bugle_user'";
		String Columns[] = { "_id", "login_name", "display_name",
				"user_password", "user_name_easemob",
				"user_password_easemob", "img_small_url", 
				"img_large_url", "img_hd_url", "mobile_number",
				"email", "gender", "province",
				"city", "contact_state", "location", "register_date",
				"last_logon_date","last_access_date","last_logon_ip","logon_state"
				,"state","roles","description","is_registered","is_contact","timestamp"
				,"myoutings" };
		Cursor c = null;
		try {
			String selection = "_id=?";
			String selectionArgs[] = { id.toString() };
			c = db.query(TABLE_NAME, Columns, selection, selectionArgs, null,
					null, null);
			// _id is the primary key, so the query yields at most one row and only the first row
			// is read.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				o = new User();
				// Columns are located by name with getColumnIndexOrThrow, so the order of the
				// Columns array does not matter. A name absent from the projection throws, and the
				// method then returns null.
				o.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				o.setLoginName(c.getString(c.getColumnIndexOrThrow("login_name")));
				o.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
				o.setUserPassword(c.getString(c.getColumnIndexOrThrow("user_password")));
				o.setUserNameEasemob(c.getString(c.getColumnIndexOrThrow("user_name_easemob")));
				o.setUserPasswordEasemob(c.getString(c.getColumnIndexOrThrow("user_password_easemob")));
				o.setImgSmallUrl(c.getString(c.getColumnIndexOrThrow("img_small_url")));
				
				o.setImgLargeUrl(c.getString(c.getColumnIndexOrThrow("img_large_url")));
				o.setImgHdUrl(c.getString(c.getColumnIndexOrThrow("img_hd_url")));
				o.setMobileNumber(c.getString(c.getColumnIndexOrThrow("mobile_number")));
				o.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
				o.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
				o.setProvince(c.getLong(c.getColumnIndexOrThrow("province")));
				o.setCity(c.getLong(c.getColumnIndexOrThrow("city")));
				o.setContactState(c.getLong(c.getColumnIndexOrThrow("contact_state")));
				o.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
				o.setRegisterDate(c.getString(c.getColumnIndexOrThrow("register_date")));
				o.setLastLogonDate(c.getString(c.getColumnIndexOrThrow("last_logon_date")));
				o.setLastAccessDate(c.getString(c.getColumnIndexOrThrow("last_access_date")));
				o.setLastLogonIp(c.getString(c.getColumnIndexOrThrow("last_logon_ip")));
				o.setLogonState(c.getString(c.getColumnIndexOrThrow("logon_state")));
				o.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				o.setRoles(c.getString(c.getColumnIndexOrThrow("roles")));
				o.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
				// Only a stored value of exactly 1 maps to true; 0 or any other number gives
				// false.
				o.setRegistered(((int) c.getLong(c.getColumnIndexOrThrow("is_registered")))==1);
				o.setContact(((int) c.getLong(c.getColumnIndexOrThrow("is_contact")))==1);
				o.setTimestamp(c.getLong(c.getColumnIndexOrThrow("timestamp")));
				o.setMyOutings(c.getString(c.getColumnIndexOrThrow("myoutings")));
				
			} else {
				o = null;
			}
		} catch (Exception ex) {
			o = null;
		} finally {
			if (c != null){
				c.close();
			}
		}
		return o;
	}
	
	/**
	 * Returns every user except the one with userId, ordered by _id ascending, as a raw List of
	 * User. When nothing matches it returns null rather than an empty list.
	 */
	public List getOtherUsers(Long userId)
	{
		List o = null;		
		SQLiteDatabase db = helper.getWritableDatabase();
		String TABLE_NAME = "'bugle_user'";
		String Columns[] = { "_id", "login_name", "display_name",
				"user_password", "user_name_easemob",
				"user_password_easemob", "img_small_url", 
				"img_large_url", "img_hd_url", "mobile_number",
				"email", "gender", "province",
				"city", "contact_state", "location", "register_date",
				"last_logon_date","last_access_date","last_logon_ip","logon_state"
				,"state","roles","description","is_registered","is_contact","timestamp"
				,"myoutings" };
		Cursor c = null;
		try {
			String selection = "_id!=?";
			String selectionArgs[] = { userId.toString() };
			c = db.query(TABLE_NAME, Columns, selection, selectionArgs, null,
					null, "_id");
			if (c != null && c.getCount() != 0) {				
				o = new ArrayList();
				c.moveToFirst();
				// The cursor starts on the first row and advances at the end of each pass, so each
				// of the getCount() rows is visited once. For example, three other stored users
				// give three passes and a three-element list.
				for(int i=0;i<c.getCount();i++){
					User user = new User();
					user.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					user.setLoginName(c.getString(c.getColumnIndexOrThrow("login_name")));
					user.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
					user.setUserPassword(c.getString(c.getColumnIndexOrThrow("user_password")));
					user.setUserNameEasemob(c.getString(c.getColumnIndexOrThrow("user_name_easemob")));
					user.setUserPasswordEasemob(c.getString(c.getColumnIndexOrThrow("user_password_easemob")));
					user.setImgSmallUrl(c.getString(c.getColumnIndexOrThrow("img_small_url")));
					
					user.setImgLargeUrl(c.getString(c.getColumnIndexOrThrow("img_large_url")));
					user.setImgHdUrl(c.getString(c.getColumnIndexOrThrow("img_hd_url")));
					user.setMobileNumber(c.getString(c.getColumnIndexOrThrow("mobile_number")));
					user.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
					user.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
					user.setProvince(c.getLong(c.getColumnIndexOrThrow("province")));
					user.setCity(c.getLong(c.getColumnIndexOrThrow("city")));
					user.setContactState(c.getLong(c.getColumnIndexOrThrow("contact_state")));
					user.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
					user.setRegisterDate(c.getString(c.getColumnIndexOrThrow("register_date")));
					user.setLastLogonDate(c.getString(c.getColumnIndexOrThrow("last_logon_date")));
					user.setLastAccessDate(c.getString(c.getColumnIndexOrThrow("last_access_date")));
					user.setLastLogonIp(c.getString(c.getColumnIndexOrThrow("last_logon_ip")));
					user.setLogonState(c.getString(c.getColumnIndexOrThrow("logon_state")));
					user.setState(c.getInt(c.getColumnIndexOrThrow("state")));
					user.setRoles(c.getString(c.getColumnIndexOrThrow("roles")));
					user.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
					user.setRegistered(((int) c.getLong(c.getColumnIndexOrThrow("is_registered")))==1);
					user.setContact(((int) c.getLong(c.getColumnIndexOrThrow("is_contact")))==1);
					user.setTimestamp(c.getLong(c.getColumnIndexOrThrow("timestamp")));
					user.setMyOutings(c.getString(c.getColumnIndexOrThrow("myoutings")));	
					o.add(user);
					c.moveToNext();
				}		
			} else {
				o = null;
			}
		} catch (Exception ex) {
			// An exception partway through the loop discards the partly built list, so the method
			// returns null.
			o = null;
		} finally {
			if (c != null){
				c.close();
			}
		}
		return o;
	}


}
