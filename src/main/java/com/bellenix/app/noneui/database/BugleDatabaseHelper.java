/*
 * Defines the schema of the SQLite file "Bugle.db" and wipes and rebuilds it when needed. The
 * framework calls onCreate on first open to create eighteen tables. recreateTables drops those
 * same eighteen tables and then calls onCreate, so it ends with the same empty schema a fresh
 * install gets. onUpgrade and onDowngrade both go through recreateTables, so any change of stored
 * version discards every row.
 */
package com.bellenix.app.noneui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper to the database, creates and recreates all tables.
 */
public class BugleDatabaseHelper extends SQLiteOpenHelper  {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Any difference triggers
	 * onUpgrade or onDowngrade, and both wipe all data. For example, raising it to 2 on a device
	 * holding version 1 calls onUpgrade(db, 1, 2), which leaves every table empty.
	 */
	static final int DATABASE_VERSION = 1;

	public BugleDatabaseHelper(Context context) {
		// Passing a null cursor factory gives the default cursors.
		super(context, "Bugle.db", null, DATABASE_VERSION);
	}
	
	/**
	 * Returns true only when every drop and every create succeeded, and false if any statement
	 * throws.
	 */
	public boolean recreateTables(SQLiteDatabase db) {
    	boolean ret = false;
    	
    	// The drops must all run before onCreate, because its CREATE TABLE statements have no IF
    	// NOT EXISTS and would fail on any table still present.
    	try {
    		// need to drop tables
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_activity'");
    		// IF EXISTS lets the drops run on a database where some tables were never created,
    		// without raising an error.
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_bill'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_bill_undertaker_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_checkitem_assignee_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_activity'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_picture_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_user_activity_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_user'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_group'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_picture_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_sd_notification'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_task_assignee_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_task'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_user_activity_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_user_group_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_user'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_vote_choice_map'");
    		db.execSQL("DROP TABLE IF EXISTS 'bugle_my_local_info'");
    		// onCreate is called directly here rather than by the framework, so the rebuilt tables
    		// have exactly the first-install schema.
    		this.onCreate(db);
    		ret = true;
    	} catch(Exception e) {
    		// The exception is not rethrown, so callers see only false. Tables dropped before the
    		// failing statement stay dropped.
    		ret = false;
    	}
    	
    	return ret;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert without _id gets the next
		// free rowid. This table has the same columns as bugle_draft_activity plus defgrpid.
		db.execSQL("CREATE TABLE 'bugle_activity' (_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_status TEXT,activity_create_date TEXT,activity_start_date TEXT,activity_end_date TEXT,activity_place TEXT,activity_detail TEXT,activity_owner INTEGER,all_pic_url TEXT,owner_name TEXT,invitor INTEGER,invitees TEXT,male_sum INTEGER,female_sum INTEGER,child_sum INTEGER,car_sum INTEGER,decision INTEGER,im_updated INTEGER,detail_updated INTEGER,member_updated INTEGER,task_updated INTEGER,timestamp INTEGER,defgrpid INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_bill' (_id INTEGER PRIMARY KEY,activity_id INTEGER,submitter_id INTEGER,payer_id INTEGER,bill_type TEXT,subject TEXT,bill_desc TEXT,money INTEGER,place TEXT,create_date TEXT,payment_date TEXT,modify_date TEXT )");

		db.execSQL("CREATE TABLE 'bugle_bill_undertaker_map' (_id INTEGER PRIMARY KEY,bill_id INTEGER,undertaker_id INTEGER,share INTEGER,amount INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_checkitem_assignee_map' (_id INTEGER PRIMARY KEY,task_id INTEGER,check_item_id INTEGER,assignee_id INTEGER,status TEXT )");

		// Same columns as bugle_activity except defgrpid. Code copying rows between the two must
		// leave that column out.
		db.execSQL("CREATE TABLE 'bugle_draft_activity' (_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_status TEXT,activity_create_date TEXT,activity_start_date TEXT,activity_end_date TEXT,activity_place TEXT,activity_detail TEXT,activity_owner INTEGER,all_pic_url TEXT,owner_name TEXT,invitor INTEGER,invitees TEXT,male_sum INTEGER,female_sum INTEGER,child_sum INTEGER,car_sum INTEGER,decision INTEGER,im_updated INTEGER,detail_updated INTEGER,member_updated INTEGER,task_updated INTEGER,timestamp INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_draft_picture_map' (_id INTEGER PRIMARY KEY,owner_id INTEGER,title TEXT,object_id INTEGER,object_type TEXT,name TEXT,file_name TEXT,url TEXT,need_dl INTEGER,need_ul INTEGER )");

		// AUTOINCREMENT keeps SQLite from reusing _id values of deleted rows. It also makes SQLite
		// keep a sqlite_sequence table, which is not in the drop list.
		db.execSQL("CREATE TABLE 'bugle_draft_user_activity_map' (_id INTEGER PRIMARY KEY AUTOINCREMENT,activity_id INTEGER,user_id INTEGER,accessrole INTEGER )");

		// Column list is identical to bugle_user, so rows can be moved between the two tables
		// column for column.
		db.execSQL("CREATE TABLE 'bugle_draft_user' (_id INTEGER PRIMARY KEY,login_name TEXT,display_name TEXT,user_password TEXT,user_name_easemob TEXT,user_password_easemob TEXT,img_small_url TEXT,img_large_url TEXT,img_hd_url TEXT,mobile_number TEXT,email TEXT,gender TEXT,province INTEGER,city INTEGER,contact_state INTEGER,location TEXT,register_date TEXT,last_logon_date TEXT,last_access_date TEXT,last_logon_ip TEXT,logon_state TEXT,state INTEGER,roles TEXT,description TEXT,is_registered INTEGER,is_contact INTEGER,timestamp INTEGER,myoutings TEXT )");

		db.execSQL("CREATE TABLE 'bugle_group' (_id INTEGER PRIMARY KEY,id_easemob INTEGER,owner_id INTEGER,owner_name TEXT,activity_id INTEGER,group_name TEXT,group_desc TEXT,group_name_easemob TEXT,group_type TEXT,create_date TEXT,is_rt_enabled INTEGER,timestamp INTEGER )");

		// Same columns as bugle_draft_picture_map.
		db.execSQL("CREATE TABLE 'bugle_picture_map' (_id INTEGER PRIMARY KEY,owner_id INTEGER,title TEXT,object_id INTEGER,object_type TEXT,name TEXT,file_name TEXT,url TEXT,need_dl INTEGER,need_ul INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_sd_notification' (_id INTEGER PRIMARY KEY,sd TEXT )");

		db.execSQL("CREATE TABLE 'bugle_task_assignee_map' (_id INTEGER PRIMARY KEY,task_id INTEGER,assignee_id INTEGER,status TEXT,comments TEXT,update_date TEXT,position TEXT,cost INTEGER,balance INTEGER,receive INTEGER,prepay INTEGER,pay INTEGER,location TEXT,myitems TEXT )");

		db.execSQL("CREATE TABLE 'bugle_task' (_id INTEGER PRIMARY KEY,activity_id INTEGER,task_type TEXT,subject TEXT,description TEXT,priority TEXT,status TEXT,assigner_id INTEGER,notify_req TEXT,ack_req TEXT,notify_content TEXT,choice_comments TEXT,process TEXT,reminder TEXT,create_date TEXT,start_date TEXT,due_date TEXT,decision INTEGER,sync_date TEXT,assigned_no INTEGER,finished_no INTEGER,total_cost INTEGER,total_income INTEGER,total_balance INTEGER,timestamp INTEGER,location TEXT )");

		// Same layout and AUTOINCREMENT behaviour as bugle_draft_user_activity_map.
		db.execSQL("CREATE TABLE 'bugle_user_activity_map' (_id INTEGER PRIMARY KEY AUTOINCREMENT,activity_id INTEGER,user_id INTEGER,accessrole INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_user_group_map' (_id INTEGER PRIMARY KEY,group_id INTEGER,user_id INTEGER,in_rt INTEGER,membership INTEGER )");

		db.execSQL("CREATE TABLE 'bugle_user' (_id INTEGER PRIMARY KEY,login_name TEXT,display_name TEXT,user_password TEXT,user_name_easemob TEXT,user_password_easemob TEXT,img_small_url TEXT,img_large_url TEXT,img_hd_url TEXT,mobile_number TEXT,email TEXT,gender TEXT,province INTEGER,city INTEGER,contact_state INTEGER,location TEXT,register_date TEXT,last_logon_date TEXT,last_access_date TEXT,last_logon_ip TEXT,logon_state TEXT,state INTEGER,roles TEXT,description TEXT,is_registered INTEGER,is_contact INTEGER,timestamp INTEGER,myoutings TEXT )");

		db.execSQL("CREATE TABLE 'bugle_vote_choice_map' (_id INTEGER PRIMARY KEY,task_id INTEGER,choice TEXT,votedsum INTEGER,checkeduids TEXT,uncheckeduids TEXT )");

		db.execSQL("CREATE TABLE 'bugle_my_local_info' (_id INTEGER PRIMARY KEY,originated_activity INTEGER,joined_activity INTEGER,invited_activity INTEGER,unread_message_count INTEGER,unread_friend_count INTEGER,unread_activity_count INTEGER,unread_setting_count INTEGER,my_profile_ts INTEGER,all_friendship_ts INTEGER,all_activity_ts INTEGER,all_group_ts INTEGER,all_task_ts INTEGER,all_profile_ts INTEGER )");
	}
	
	/**
	 * The SQLiteOpenHelper default for onDowngrade throws. Routing it here means that opening with
	 * a lower version wipes the data instead of failing.
	 */
	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
    }
	
	/**
	 * Drops and recreates all tables; existing data is not kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The boolean result is ignored, so a failed rebuild is not reported to the framework.
		// onCreate is not called again here, since recreateTables already runs it.
		recreateTables(db);
	}
	
}
