/*
 * Keeps picture records in table bugle_picture_map, each tied to an owning object by object_id and
 * object_type. findByObject reads the rows for one object, insert adds one row, and
 * deleteByObjectId removes rows by object_id alone; all of them use the writable database from the
 * shared BugleDatabaseHelper. Failures come back as null or false rather than exceptions.
 * createTable drops and recreates the table, so it has to run before the other methods, and
 * repeating it wipes the stored pictures.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.DraftPicture;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PictureMapDao {
    BugleDatabaseHelper dbHelper = null;

    /** 构造函数 */
    public PictureMapDao(BugleDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 通过ObjectId和ObjectType查询DraftPicture
     */
    public List findByObject(Long objectId, String objectType) {
        List pictureEntities = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // Both object_id and object_type must match. objectId is bound as text through toString,
        // so a null objectId throws before the try.
        String sqlQuery = "object_id=? AND object_type=?";
        String sqlFields[] = {
                "_id", "owner_id", "title",
                "object_id", "object_type", "name", "file_name", "url", "need_dl", "need_ul"
        };
        String sqlArgs[] = {
                objectId.toString(), objectType
        };
        // Rows come back in _id order, and the returned list keeps that order.
        String sqlOrderBy = "_id";
        try {
            cursor = db.query("'bugle_picture_map'", sqlFields, sqlQuery,
                    sqlArgs, null, null, sqlOrderBy);
            if (cursor != null && cursor.getCount() != 0) {
                // The list exists only when rows match, so an object with no pictures gives null,
                // not an empty list.
                pictureEntities = new ArrayList();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    DraftPicture pictureEntity = new DraftPicture();
                    pictureEntity
                            .setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    pictureEntity
                            .setOwnerId(cursor.getLong(cursor.getColumnIndexOrThrow("owner_id")));
                    pictureEntity.setTitle(
                            cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    pictureEntity.setObjectId(cursor.getLong(
                            cursor.getColumnIndexOrThrow("object_id")));
                    pictureEntity.setObjectType(cursor.getString(
                            cursor.getColumnIndexOrThrow("object_type")));
                    pictureEntity.setName(
                            cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    pictureEntity.setFileName(cursor.getString(
                            cursor.getColumnIndexOrThrow("file_name")));
                    pictureEntity
                            .setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    // insert writes need_dl and need_ul as 1 or 0; any other stored value reads as
                    // false.
                    pictureEntity.setNeedDownload((int) cursor.getLong(
                            cursor.getColumnIndexOrThrow("need_dl")) == 1);
                    pictureEntity.setNeedUpload((int) cursor.getLong(
                            cursor.getColumnIndexOrThrow("need_ul")) == 1);
                    pictureEntities.add(pictureEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Any exception returns null, for example when the table has not been created; finally
            // still closes the cursor.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pictureEntities;
    }

    /**
     * 创建Bugle_Picture_Map属性表
     */
    public boolean createTable() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // Dropping first clears every stored picture row.
            db.execSQL("DROP TABLE IF EXISTS 'bugle_picture_map'");
            db.execSQL(
                    "CREATE TABLE 'bugle_picture_map' (_id INTEGER PRIMARY KEY,owner_id INTEGER,title TEXT,object_id INTEGER,object_type TEXT,name TEXT,file_name TEXT,url TEXT,need_dl INTEGER,need_ul INTEGER )");
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 通过ObjectId删除Picture属性
     */
    public boolean deleteByObjectId(int id) {
        boolean result = false;
        try {
            // Only object_id is tested, so rows of every object_type that share this id are
            // removed. No matching rows still returns true.
            this.dbHelper.getWritableDatabase().execSQL(
                    "delete from 'bugle_picture_map' where object_id=" +
                            String.valueOf(id));
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入DraftPicture
     */
    public boolean insert(DraftPicture entity) {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // _id is taken from the entity, so a duplicate id fails the primary key and false is
            // returned. The two flags are stored as 1 or 0 for the == 1 test in findByObject.
            db.execSQL(
                    "insert into 'bugle_picture_map'(_id,owner_id,title,object_id,object_type,name,file_name,url,need_dl,need_ul)values(?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getId(), entity.getOwnerId(),
                            entity.getTitle(), entity.getObjectId(), entity.getObjectType(),
                            entity.getName(), entity.getFileName(),
                            entity.getUrl(), entity.isNeedDownload() ? 1 : 0, entity.isNeedUpload() ? 1 : 0
                    });
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
}
