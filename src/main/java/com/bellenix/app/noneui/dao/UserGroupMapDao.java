/*
 * Stores group membership rows in bugle_user_group_map, each linking a group_id to a user_id with
 * an in_rt flag and a membership value. insertGroupMap writes rows one at a time, deleteByGroupId
 * removes them per group, and getGroupMaps reads them back per group. createTable drops and
 * recreates the table, losing all rows. Failures come back as false or null, not as exceptions.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.storage.data.GroupMemberEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UserGroupMapDao {

	BugleDatabaseHelper helper = null;
	
	public UserGroupMapDao(BugleDatabaseHelper helper){
		this.helper = helper;
	}
	
	public boolean createTable(){
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{	
			String DropTableSql = "DROP TABLE IF EXISTS 'bugle_user_group_map'";
			db.execSQL(DropTableSql);	

			String CreateTableSql = "CREATE TABLE 'bugle_user_group_map' ("
					+"_id INTEGER PRIMARY KEY,"
					+"group_id INTEGER,"
					+"user_id INTEGER,"
					+"in_rt INTEGER,"
					+"membership INTEGER )";
					db.execSQL(CreateTableSql);
			rc = true;
			}catch(Exception e){
				return false;
			}
		return rc;
	}
	
	/**
	 * The in_rt flag is stored as 1 for true and 0 for false. An _id that already exists makes the
	 * insert throw, and the method returns false.
	 */
	public boolean insertGroupMap(GroupMemberEntity map)//插入一条群组成员记录
	{
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{	
			String insertsql="insert into 'bugle_user_group_map'" 
					+"(_id,group_id,user_id,in_rt,membership)"
					+"values(?,?,?,?,?)";
			db.execSQL(insertsql, new Object[]{
					map.getId(),	
					map.getGroupId(),
					map.getUserId(),
					(map.isInRt()==true)?1:0, 
					map.getMembership()
			});
			rc =true;						
		}catch(Exception e){
			return rc;
		}
		return rc;
	}
	
	/**
	 * Removes every member row of the group at once and returns true even when the group had none.
	 * To rebuild a group's membership, call this and then insertGroupMap for each member.
	 */
	public boolean deleteByGroupId(int groupId)//删除群组中的所有用户
	{
		boolean rc = false;
		try{
				SQLiteDatabase db =helper.getWritableDatabase();
				String sql="delete from 'bugle_user_group_map' where group_id="+String.valueOf(groupId);
				db.execSQL(sql);				
				rc =true;						
		}catch(Exception e){
			return false;
		}
		return rc;
	}
	
	/**
	 * Returns the group's rows ordered by _id, or null when the group has no rows or a read fails.
	 * in_rt comes back true only for a stored 1.
	 */
	public List getGroupMaps(Long groupId)
	{
		List o = null;		
		SQLiteDatabase db = helper.getWritableDatabase();
		String TABLE_NAME = "'bugle_user_group_map'";
		String Columns[] = { "_id", "group_id", "user_id","in_rt","membership" };
		Cursor c = null;
		try {
			String selection = "group_id=?";
			String selectionArgs[] = { groupId.toString() };
			c = db.query(TABLE_NAME, Columns, selection, selectionArgs, null,
					null, "_id");
			if (c != null && c.getCount() != 0) {			
				o = new ArrayList();
				c.moveToFirst();
				for(int i=0;i<c.getCount();i++){
					GroupMemberEntity map = new GroupMemberEntity();
					map.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					map.setGroupId(c.getLong(c.getColumnIndexOrThrow("group_id")));
					map.setUserId(c.getLong(c.getColumnIndexOrThrow("user_id")));
					map.setInRt(((int) c.getLong(c.getColumnIndexOrThrow("in_rt")))==1);
					map.setMembership(c.getLong(c.getColumnIndexOrThrow("membership")));
					o.add(map);
					c.moveToNext();
				}						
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
}
