/*
 * Stores and loads group records in the SQLite table bugle_group through the shared
 * BugleDatabaseHelper. Each method opens the writable database, maps GroupEntity fields one-to-one
 * onto twelve columns, and turns any failure into a null or false result instead of an exception.
 * createTable builds the table, so it must run before the other methods, and calling it again
 * drops every stored row. replace chains deleteById and insert, because insert supplies _id itself
 * and would collide with a row already holding that id.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.bellenix.app.noneui.data.entity.GroupEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

public class GroupDao {
    /**
     * Supplied by the constructor; every method asks it for the writable database on each call, so
     * this class keeps no connection of its own.
     */
    BugleDatabaseHelper dbHelper = null;

    /** 构造函数 */
    public GroupDao(BugleDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 通过Id查询GroupEntity
     */
    public GroupEntity findById(Long _id) {
        GroupEntity groupEntity = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // _id is the primary key, so this selection matches at most one row, and the ? placeholder
        // binds the id as an argument.
        String sqlQuery = "_id=?";
        String sqlFields[] = {
                "_id", "id_easemob", "owner_id", "owner_name", "activity_id",
                "group_name", "group_desc", "group_name_easemob", "group_type", "create_date",
                "is_rt_enabled", "timestamp"
        };
        // _id.toString() runs here, before the try block, so a null _id throws
        // NullPointerException to the caller instead of returning null.
        String sqlArgs[] = {
                _id.toString()
        };
        try {
            cursor = db.query("'bugle_group'", sqlFields, sqlQuery, sqlArgs, null,
                    null, null);
            // When no row matches, groupEntity stays null, which is the same result a failed query
            // gives.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                groupEntity = new GroupEntity();
                groupEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                groupEntity
                        .setEasemobId(cursor.getLong(cursor.getColumnIndexOrThrow("id_easemob")));
                groupEntity.setOwnerId(cursor.getLong(cursor.getColumnIndexOrThrow("owner_id")));
                groupEntity.setOwnerName(
                        cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
                groupEntity.setActivityId(cursor.getLong(cursor.getColumnIndexOrThrow("activity_id")));
                groupEntity.setGroupName(
                        cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                groupEntity.setGroupDesc(
                        cursor.getString(cursor.getColumnIndexOrThrow("group_desc")));
                groupEntity.setEasemobGroupName(cursor.getString(
                        cursor.getColumnIndexOrThrow("group_name_easemob")));
                groupEntity.setGroupType(
                        cursor.getString(cursor.getColumnIndexOrThrow("group_type")));
                groupEntity.setCreateDate(
                        cursor.getString(cursor.getColumnIndexOrThrow("create_date")));
                groupEntity.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                // insert writes is_rt_enabled as 1 or 0; any other stored value reads back as
                // false.
                groupEntity.setRtEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("is_rt_enabled")) == 1);
            }
        } catch (Exception ex) {
            // Any exception returns null, for example a column absent from the cursor or a table
            // that createTable has not built yet; the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupEntity;
    }

    /**
     * 创建Bugle_Group属性表
     */
    public boolean createTable() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // Dropping first makes this a reset: all existing group rows are lost, and a repeated
            // call leaves an empty table rather than failing.
            db.execSQL("DROP TABLE IF EXISTS 'bugle_group'");
            db.execSQL(
                    "CREATE TABLE 'bugle_group' (_id INTEGER PRIMARY KEY,id_easemob INTEGER,owner_id INTEGER,owner_name TEXT,activity_id INTEGER,group_name TEXT,group_desc TEXT,group_name_easemob TEXT,group_type TEXT,create_date TEXT,is_rt_enabled INTEGER,timestamp INTEGER )");
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 通过Id删除Group属性
     */
    public boolean deleteById(int id) {
        boolean result = false;
        try {
            // The id is concatenated into the statement text. Deleting an id that has no row still
            // completes, so true only means the statement ran.
            this.dbHelper.getWritableDatabase()
                    .execSQL("delete from 'bugle_group' where _id=" + String.valueOf(id));
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入或更新GroupEntity
     */
    public boolean replace(GroupEntity entity) {
        boolean result = false;
        // intValue keeps only the low 32 bits of the Long id, so an id of 4294967297 (2^32 + 1)
        // deletes row 1. A null id throws NullPointerException here, outside any try.
        result = deleteById(entity.getId().intValue());
        // insert runs only after the delete succeeds. If insert then fails, the old row has
        // already been removed and false is returned.
        if (result) {
            result = insert(entity);
        }
        return result;
    }

    /**
     * 通过ActivityId查询GroupEntity
     */
    public SparseArray findByActivityId(Long activityId) {
        SparseArray groups = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String sqlQuery = "activity_id=?";
        String sqlFields[] = {
                "_id", "id_easemob", "owner_id", "owner_name", "activity_id",
                "group_name", "group_desc", "group_name_easemob", "group_type", "create_date",
                "is_rt_enabled", "timestamp"
        };
        String sqlArgs[] = {
                activityId.toString()
        };
        // Ordering by _id hands rows over with ascending keys, the order in which
        // SparseArray.append adds each entry at the end.
        String sqlOrderBy = "_id";
        try {
            cursor = db.query("'bugle_group'", sqlFields, sqlQuery, sqlArgs, null,
                    null, sqlOrderBy);
            if (cursor != null && cursor.getCount() != 0) {
                // The array is created only when rows exist, so an activity with no groups returns
                // null, not an empty SparseArray.
                groups = new SparseArray();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    GroupEntity groupEntity = new GroupEntity();
                    groupEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    groupEntity.setEasemobId(
                            cursor.getLong(cursor.getColumnIndexOrThrow("id_easemob")));
                    groupEntity
                            .setOwnerId(cursor.getLong(cursor.getColumnIndexOrThrow("owner_id")));
                    groupEntity.setOwnerName(
                            cursor.getString(cursor.getColumnIndexOrThrow("owner_name")));
                    groupEntity.setActivityId(
                            cursor.getLong(cursor.getColumnIndexOrThrow("activity_id")));
                    groupEntity.setGroupName(cursor.getString(
                            cursor.getColumnIndexOrThrow("group_name")));
                    groupEntity.setGroupDesc(cursor.getString(
                            cursor.getColumnIndexOrThrow("group_desc")));
                    groupEntity.setEasemobGroupName(cursor.getString(
                            cursor.getColumnIndexOrThrow("group_name_easemob")));
                    groupEntity.setGroupType(cursor.getString(
                            cursor.getColumnIndexOrThrow("group_type")));
                    groupEntity.setCreateDate(cursor.getString(
                            cursor.getColumnIndexOrThrow("create_date")));
                    groupEntity.setRtEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("is_rt_enabled")) == 1);
                    groupEntity.setTimestamp(cursor.getLong(
                            cursor.getColumnIndexOrThrow("timestamp")));
                    // Each group is keyed by its _id narrowed to int, the same narrowing replace
                    // applies before deleting.
                    groups.append(groupEntity.getId().intValue(), groupEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groups;
    }

    /**
     * 插入GroupEntity
     */
    public boolean insert(GroupEntity entity) {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // _id is bound from the entity, so an id that already exists breaks the primary key;
            // the SQLException is caught and false is returned. isRtEnabled is stored as 1 or 0 to
            // match the == 1 test in the finders.
            db.execSQL(
                    "insert into 'bugle_group'(_id,id_easemob,owner_id,owner_name,activity_id,group_name,group_desc,group_name_easemob,group_type,create_date,is_rt_enabled,timestamp)values(?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getId(), entity.getEasemobId(),
                            entity.getOwnerId(), entity.getOwnerName(), entity.getActivityId(), entity.getGroupName(),
                            entity.getGroupDesc(), entity.getEasemobGroupName(), entity.getGroupType(),
                            entity.getCreateDate(), entity.isRtEnabled() ? 1 : 0, entity.getTimestamp()
                    });
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
}
