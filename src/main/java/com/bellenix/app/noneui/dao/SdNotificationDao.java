/*
 * Stores rows made of an _id and an sd text in table bugle_sd_notification, mapped to and from
 * KeywordEntity. createTable drops and rebuilds the table and must run first; insert adds one row
 * and findAll reads every row back. Failures return false or null.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.KeywordEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SdNotificationDao {
    BugleDatabaseHelper dbHelper = null;

    /** 构造函数 */
    public SdNotificationDao(BugleDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 创建Bugle_SdNotification属性表
     */
    public boolean createTable() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // Dropping first empties the table on every call.
            db.execSQL("DROP TABLE IF EXISTS 'bugle_sd_notification'");
            db.execSQL(
                    "CREATE TABLE 'bugle_sd_notification' (_id INTEGER PRIMARY KEY,sd TEXT )");
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入KeywordEntity
     */
    public boolean insert(KeywordEntity entity) {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // _id is bound from the entity, so reusing an id breaks the primary key; the exception
            // is caught and false is returned.
            db.execSQL(
                    "insert into 'bugle_sd_notification'(_id,sd)values(?,?)",
                    new Object[]{entity.getId(), entity.getSd()
                    });
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 查询全部List<KeywordEntity>
     */
    public List findAll() {
        List sdNotifications = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String sqlFields[] = {
                "_id", "sd"
        };
        String sqlOrderBy = "_id";
        try {
            // The query has no selection, so every row is read, ordered by _id.
            cursor = db.query("'bugle_sd_notification'", sqlFields, null, null, null, null,
                    sqlOrderBy);
            if (cursor != null && cursor.getCount() != 0) {
                // The list is created only when rows exist, so an empty table returns null. Any
                // exception in the loop below also returns null.
                sdNotifications = new ArrayList();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    KeywordEntity sdNotifyEntity = new KeywordEntity();
                    sdNotifyEntity
                            .setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    sdNotifyEntity
                            .setSd(cursor.getString(cursor.getColumnIndexOrThrow("sd")));
                    sdNotifications.add(sdNotifyEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sdNotifications;
    }
}
