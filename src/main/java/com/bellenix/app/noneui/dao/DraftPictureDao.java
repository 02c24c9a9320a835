/*
 * Stores picture records in a SQLite table and looks them up by the object they belong to,
 * identified by an object id together with an object type. createTable drops and recreates the
 * table, insert writes one DraftPicture with an explicit id, findByObjectIdAndType reads the
 * matching rows ordered by id, and deleteByObjectId removes rows by object id. The download and
 * upload flags are stored as 1 or 0 and read back as true only for 1.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.DraftPicture;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DraftPictureDao {
	BugleDatabaseHelper dbHelper = null;
	
	public DraftPictureDao(BugleDatabaseHelper dbHelper){
		super();
		this.dbHelper = dbHelper;
	}
	
	/**
	 * The drop discards any existing picture rows. Returns true only when both statements succeed;
	 * a failure to open the database propagates.
	 */
	public boolean createTable(){
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE 'bugle_draft_picture_map' (_id INTEGER PRIMARY KEY,"
				+ "owner_id INTEGER,"
				+ "title TEXT,"
				+ "object_id INTEGER,"
				+ "object_type TEXT,"
				+ "name TEXT,"
				+ "file_name TEXT,"
				+ "url TEXT,"
				+ "need_dl INTEGER,"
				+ "need_ul INTEGER )";
		
		try{
			db.execSQL("DROP TABLE IF EXISTS 'bugle_draft_picture_map'");
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Matches on object_id alone, so rows of every object_type with that id are removed, unlike
	 * the lookup, which also filters by type. Returns true whenever the statement runs, even if no
	 * row matched.
	 */
	public boolean deleteByObjectId(int object_id){
		boolean result = false;
		String sql = "delete from 'bugle_draft_picture_map' where "
						+ "object_id=" + String.valueOf(object_id);
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
			result = true;
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the matching pictures in ascending _id order. It returns null both when nothing
	 * matches and when reading fails, so callers must treat null as empty.
	 */
	public List findByObjectIdAndType(Long object_id, String object_type){
		List entityList = null;
		DraftPicture entity = null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String[] tableColumns = new String[]{"_id",
												"owner_id",
												"title",
												"object_id",
												"object_type",
												"name",
												"file_name",
												"url",
												"need_dl",
												"need_ul"};
		String whereClause = "object_id=? AND object_type=?";
		// Built before the try, so a null object_id throws NullPointerException to the caller
		// instead of returning null.
		String[] whereArgs = new String[]{object_id.toString(), object_type};
		Cursor cursor = null;
		try{
			cursor = db.query("'bugle_draft_picture_map'", tableColumns, whereClause, whereArgs,null,null,"_id");
			if(cursor==null||cursor.getCount()==0){
				entityList = null;
			}else{
				entityList = new ArrayList();
				cursor.moveToFirst();
				
				for(int i=0; i<cursor.getCount(); i++){
					entity = new DraftPicture();
					entity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					entity.setOwnerId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("owner_id"))));
					entity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					entity.setObjectId(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("object_id"))));
					entity.setObjectType(cursor.getString(cursor.getColumnIndexOrThrow("object_type")));
					entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					entity.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
					entity.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
					// Only a stored 1 becomes true; any other value reads as false.
					entity.setNeedDownload((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("need_dl"))).intValue()==1)?true:false);
					entity.setNeedUpload((Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("need_ul"))).intValue()==1)?true:false);
					entityList.add(entity);
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			entityList = null;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return entityList;
	}
	
	/**
	 * Binds ten values in column order. result stays true unless execSQL throws, for example on a
	 * duplicate _id.
	 */
	public boolean insert(DraftPicture dp){
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String sql = "insert into 'bugle_draft_picture_map'("
				+ "_id,"
				+ "owner_id,"
				+ "title,"
				+ "object_id,"
				+ "object_type,"
				+ "name,"
				+ "file_name,"
				+ "url,"
				+ "need_dl,"
				+ "need_ul"
				+ ")"
			+	"values(?,?,?,?,?,?,?,?,?,?)";
		try{
			db.execSQL(sql, new Object[]{dp.getId(),
											dp.getOwnerId(),
											dp.getTitle(),
											dp.getObjectId(),
											dp.getObjectType(),
											dp.getName(),
											dp.getFileName(),
											dp.getUrl(),
											(dp.isNeedDownload())?1:0,
											(dp.isNeedUpload())?1:0});
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
}
