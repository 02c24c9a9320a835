/*
 * Keeps one SettingEntity per _id in table bugle_my_local_info, holding activity ids, unread
 * counters and a set of *_ts values. Each method opens the writable database from the shared
 * BugleDatabaseHelper; the reader returns null and the writers return false when the database call
 * fails. createTable drops and rebuilds the table, so it must come before findById, insert or
 * replace, and running it again erases earlier data. replace is delete followed by insert on the
 * same _id.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.SettingEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

public class MyLocalInfoDao {
    /**
     * Supplied by the constructor; each method fetches the writable database from it on every
     * call.
     */
    BugleDatabaseHelper dbHelper = null;

    /** 构造函数 */
    public MyLocalInfoDao(BugleDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 通过Id查询SettingEntity
     */
    public SettingEntity findById(Long _id) {
        SettingEntity settingEntity = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // The lookup is by primary key, so at most one row is read.
        String sqlQuery = "_id=?";
        String sqlFields[] = {
                "_id", "originated_activity", "joined_activity", "invited_activity",
                "unread_message_count", "unread_friend_count", "unread_activity_count",
                "unread_setting_count", "my_profile_ts", "all_friendship_ts",
                "all_activity_ts", "all_group_ts", "all_task_ts", "all_profile_ts"
        };
        // _id.toString() is evaluated before the try block, so a null argument throws
        // NullPointerException to the caller.
        String sqlArgs[] = {
                _id.toString()
        };
        try {
            cursor = db.query("'bugle_my_local_info'", sqlFields, sqlQuery, sqlArgs,
                    null, null, null);
            // A missing row leaves settingEntity null, the same result a failed query returns.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                settingEntity = new SettingEntity();
                // Every column, counters and *_ts values alike, is read with getLong and passed
                // straight to the setter without any conversion.
                settingEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                settingEntity.setOriginatedActivity(cursor.getLong(
                        cursor.getColumnIndexOrThrow("originated_activity")));
                settingEntity.setJoinedActivity(
                        cursor.getLong(cursor.getColumnIndexOrThrow("joined_activity")));
                settingEntity.setInvitedActivity(
                        cursor.getLong(cursor.getColumnIndexOrThrow("invited_activity")));
                settingEntity.setUnreadMessageCount(cursor.getLong(
                        cursor.getColumnIndexOrThrow("unread_message_count")));
                settingEntity.setUnreadFriendCount(cursor.getLong(
                        cursor.getColumnIndexOrThrow("unread_friend_count")));
                settingEntity.setUnreadActivityCount(cursor.getLong(
                        cursor.getColumnIndexOrThrow("unread_activity_count")));
                settingEntity.setUnreadSettingCount(cursor.getLong(
                        cursor.getColumnIndexOrThrow("unread_setting_count")));
                settingEntity.setMyProfileTs(
                        cursor.getLong(cursor.getColumnIndexOrThrow("my_profile_ts")));
                settingEntity.setAllFriendshipTs(cursor.getLong(
                        cursor.getColumnIndexOrThrow("all_friendship_ts")));
                settingEntity
                        .setAllActivityTs(cursor.getLong(cursor.getColumnIndexOrThrow("all_activity_ts")));
                settingEntity
                        .setAllGroupTs(cursor.getLong(cursor.getColumnIndexOrThrow("all_group_ts")));
                settingEntity
                        .setAllTaskTs(cursor.getLong(cursor.getColumnIndexOrThrow("all_task_ts")));
                settingEntity
                        .setAllProfileTs((long) (cursor.getLong(cursor.getColumnIndexOrThrow("all_profile_ts"))));
            }
        } catch (Exception ex) {
            // Any exception returns null, for example when createTable has not built the table;
            // finally still closes the cursor.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return settingEntity;
    }

    /**
     * 创建Bugle_My_Local_Info属性表
     */
    public boolean createTable() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // Dropping first means each call starts from an empty table and discards any saved
            // settings.
            db.execSQL("DROP TABLE IF EXISTS 'bugle_my_local_info'");
            db.execSQL(
                    "CREATE TABLE 'bugle_my_local_info' (_id INTEGER PRIMARY KEY,originated_activity INTEGER,joined_activity INTEGER,invited_activity INTEGER,unread_message_count INTEGER,unread_friend_count INTEGER,unread_activity_count INTEGER,unread_setting_count INTEGER,my_profile_ts INTEGER,all_friendship_ts INTEGER,all_activity_ts INTEGER,all_group_ts INTEGER,all_task_ts INTEGER,all_profile_ts INTEGER )");
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入或更新SettingEntity
     */
    public boolean replace(SettingEntity entity) {
        boolean result = false;
        // insert runs only when delete succeeds. If insert then fails, the row is already gone and
        // false is returned.
        result = delete(entity);
        if (result) {
            result = insert(entity);
        }
        return result;
    }

    /**
     * 通过Id删除SettingEntity
     */
    public boolean delete(SettingEntity entity) {
        // The SQL string is built before the try, so a null id throws NullPointerException instead
        // of returning false. Deleting an id with no row still returns true.
        String sql = "delete from 'bugle_my_local_info' where _id=" +
                entity.getId().toString();
        boolean result = false;
        try {
            this.dbHelper.getWritableDatabase().execSQL(sql);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入SettingEntity
     */
    public boolean insert(SettingEntity entity) {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // _id comes from the entity, so an existing _id breaks the primary key; the exception
            // is caught and false is returned, which is why replace deletes first. The fourteen
            // values bind in the same order as the column list.
            db.execSQL(
                    "insert into 'bugle_my_local_info'(_id,originated_activity,joined_activity,invited_activity,unread_message_count,unread_friend_count,unread_activity_count,unread_setting_count,my_profile_ts,all_friendship_ts,all_activity_ts,all_group_ts,all_task_ts,all_profile_ts)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getId(), entity.getOriginatedActivity(),
                            entity.getJoinedActivity(), entity.getInvitedActivity(),
                            entity.getUnreadMessageCount(), entity.getUnreadFriendCount(),
                            entity.getUnreadActivityCount(), entity.getUnreadSettingCount(),
                            entity.getMyProfileTs(), entity.getAllFriendshipTs(), entity.getAllActivityTs(),
                            entity.getAllGroupTs(), entity.getAllTaskTs(), entity.getAllProfileTs()
                    });
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
}
