/*
 * Keeps the choices of a vote in bugle_vote_choice_map. Each row is tied to a task_id and holds
 * the choice text, a vote count and two uid strings. insertChoice adds a row, and the two delete
 * methods remove all of a task's choices or just one. replaceChoice combines a delete and an
 * insert to overwrite a single choice, and getChoices reads a task's choices back in _id order.
 * createTable drops and recreates the table.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.storage.data.CheckItemEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class VoteChoiceDao {

	BugleDatabaseHelper helper = null;
	
	public VoteChoiceDao(BugleDatabaseHelper helper){
		this.helper = helper;
	}
	
	public boolean createTable(){
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{	
			String DropTableSql = "DROP TABLE IF EXISTS 'bugle_vote_choice_map'";
			db.execSQL(DropTableSql);	//先删除存在的表

			String CreateTableSql = "CREATE TABLE 'bugle_vote_choice_map' ("
					+"_id INTEGER PRIMARY KEY,"
					+"task_id INTEGER,"
					+"choice TEXT,"
					+"votedsum INTEGER,"
					+"checkeduids TEXT,"
					+"uncheckeduids TEXT )";
					db.execSQL(CreateTableSql);
			rc = true;
			}catch(Exception e){
				return false;
			}
		return rc;
	}
	
	/**
	 * Binds six values by position, in the same order as the column list. checkeduids and
	 * uncheckeduids are stored as given, as TEXT.
	 */
	public boolean insertChoice(CheckItemEntity check)//插入一条选项
	{
		boolean rc = false;
		SQLiteDatabase db =helper.getWritableDatabase();
		try{	
			String insertsql="insert into 'bugle_vote_choice_map'" 
					+"(_id,task_id,choice,votedsum,checkeduids,uncheckeduids)"
					+"values(?,?,?,?,?,?)";
			db.execSQL(insertsql, new Object[]{
					check.getId(),	
					check.getTaskId(),
					check.getChoice(),
					check.getVotedSum(),
					check.getCheckedUids(),
					check.getUncheckedUids()
			});
			rc =true;						
		}catch(Exception e){
			return rc;
		}
		return rc;
	}
	
	public boolean deleteByTaskId(int tid)//删除所有选项
	{
		boolean rc = false;
		try{
				SQLiteDatabase db =helper.getWritableDatabase();
				String sql="delete from 'bugle_vote_choice_map' where task_id="+String.valueOf(tid);
				db.execSQL(sql);				
				rc =true;						
		}catch(Exception e){
			return false;
		}
		return rc;
	}
	
	/**
	 * Matches on both task_id and _id, so a choice with this id under a different task is left
	 * untouched. Returns true even when nothing matched.
	 */
	public boolean deleteByTaskAndId(int tid, int id)//删除某个选项
	{
		boolean rc = false;
		try{
				SQLiteDatabase db =helper.getWritableDatabase();
				String sql="delete from 'bugle_vote_choice_map' where task_id="+String.valueOf(tid)
						+" AND _id="+String.valueOf(id);
				db.execSQL(sql);				
				rc =true;						
		}catch(Exception e){
			return false;
		}
		return rc;
	}
	
	/**
	 * Deletes and then inserts the choice. The delete succeeds when no row matched, so this also
	 * adds a choice not yet stored; if the delete throws, no insert happens and false is returned.
	 */
	public boolean replaceChoice(CheckItemEntity check)
	{
		boolean rc = false;
		rc = deleteByTaskAndId(check.getTaskId().intValue(),check.getId().intValue());
		if(rc){
			rc = insertChoice(check);
		}
		return rc;
	}
	
	/**
	 * Returns a raw List of CheckItemEntity for the task in _id order. It returns null when the
	 * task has no choices or a read fails, never an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List getChoices(Long taskId)
	{
		List o = null;		
		SQLiteDatabase db = helper.getWritableDatabase();
		String TABLE_NAME = "'bugle_vote_choice_map'";
		String Columns[] = { "_id", "task_id", "choice","votedsum","checkeduids","uncheckeduids" };
		Cursor c = null;
		try {
			String selection = "task_id=?";
			String selectionArgs[] = { taskId.toString() };
			c = db.query(TABLE_NAME, Columns, selection, selectionArgs, null,
					null, "_id");
			if (c != null && c.getCount() != 0) {	
				o = new ArrayList();
				c.moveToFirst();
				// Each pass reads the current row into a new entity and then moves the cursor
				// forward, so getCount() passes cover every row once.
				for(int i=0;i<c.getCount();i++){
					CheckItemEntity map = new CheckItemEntity();
					map.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					map.setTaskId(c.getLong(c.getColumnIndexOrThrow("task_id")));
					map.setChoice(c.getString(c.getColumnIndexOrThrow("choice")));
					map.setVotedSum(c.getInt(c.getColumnIndexOrThrow("votedsum")));
					map.setCheckedUids(c.getString(c.getColumnIndexOrThrow("checkeduids")));
					map.setUncheckedUids(c.getString(c.getColumnIndexOrThrow("uncheckeduids")));
					o.add(map);
					c.moveToNext();
				}							
			} else {
				o = null;
			}
		} catch (Exception ex) {
			// Any exception while reading drops the partial list, and the finally block still
			// closes the cursor.
			o = null;
		} finally {
			if (c != null){
				c.close();
			}
		}
		return o;
	}
}
