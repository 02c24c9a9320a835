/*
 * Records one row per assignee of a task in table bugle_task_assignee_map and maps each row to a
 * TaskAssigneeEntity. findByTaskId reads all assignees of a task, deleteByTaskId removes them, and
 * insert adds one, so deleteByTaskId followed by an insert for each entry rewrites a task's
 * assignees. Every method uses the writable database from the shared BugleDatabaseHelper and
 * reports failure as null or false. createTable drops and recreates the table, so it must precede
 * the others, and repeating it erases the stored rows.
 */
package com.bellenix.app.noneui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellenix.app.noneui.data.entity.TaskAssigneeEntity;
import com.bellenix.app.noneui.database.BugleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskAssigneeMapDao {
    /**
     * Supplied by the constructor; each method obtains the writable database from it on every
     * call.
     */
    BugleDatabaseHelper dbHelper = null;

    /** 构造函数 */
    public TaskAssigneeMapDao(BugleDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 通过TaskId查询List<TaskAssigneeEntity>
     */
    public List findByTaskId(Long taskId) {
        List taskAssignees = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        // taskId is bound as text; a null taskId throws NullPointerException before the try.
        String sqlQuery = "task_id=?";
        String sqlFields[] = {
                "_id", "task_id", "assignee_id", "status", "comments", "update_date",
                "position", "cost", "balance", "receive", "prepay", "pay", "location", "myitems"
        };
        String sqlArgs[] = {
                taskId.toString()
        };
        // Rows, and so the returned list, follow _id order.
        String sqlOrderBy = "_id";
        try {
            cursor = db.query("'bugle_task_assignee_map'", sqlFields, sqlQuery, sqlArgs, null,
                    null, sqlOrderBy);
            if (cursor != null && cursor.getCount() != 0) {
                // The list is created only when rows match, so a task without assignees returns
                // null rather than an empty list.
                taskAssignees = new ArrayList();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    TaskAssigneeEntity taskAssigneeEntity = new TaskAssigneeEntity();
                    taskAssigneeEntity
                            .setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    taskAssigneeEntity
                            .setTaskId(cursor.getLong(cursor.getColumnIndexOrThrow("task_id")));
                    taskAssigneeEntity.setAssigneeId(cursor.getLong(
                            cursor.getColumnIndexOrThrow("assignee_id")));
                    taskAssigneeEntity.setStatus(
                            cursor.getString(cursor.getColumnIndexOrThrow("status")));
                    taskAssigneeEntity.setComments(
                            cursor.getString(cursor.getColumnIndexOrThrow("comments")));
                    taskAssigneeEntity.setUpdateDate(cursor.getString(
                            cursor.getColumnIndexOrThrow("update_date")));
                    taskAssigneeEntity
                            .setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
                    // cost, balance, receive, prepay and pay are INTEGER columns read with
                    // getLong. status, position, location and myitems are read as strings without
                    // parsing.
                    taskAssigneeEntity
                            .setCost(cursor.getLong(cursor.getColumnIndexOrThrow("cost")));
                    taskAssigneeEntity
                            .setBalance(cursor.getLong(cursor.getColumnIndexOrThrow("balance")));
                    taskAssigneeEntity
                            .setReceive(cursor.getLong(cursor.getColumnIndexOrThrow("receive")));
                    taskAssigneeEntity
                            .setPrepay(cursor.getLong(cursor.getColumnIndexOrThrow("prepay")));
                    taskAssigneeEntity
                            .setPay(cursor.getLong(cursor.getColumnIndexOrThrow("pay")));
                    taskAssigneeEntity
                            .setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
                    taskAssigneeEntity
                            .setMyItems(cursor.getString(cursor.getColumnIndexOrThrow("myitems")));
                    taskAssignees.add(taskAssigneeEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Any exception returns null, for example when the table has not been created; the
            // cursor is still closed in finally.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskAssignees;
    }

    /**
     * 创建Bugle_TaskAssignee属性表
     */
    public boolean createTable() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // Dropping first clears every assignee row.
            db.execSQL("DROP TABLE IF EXISTS 'bugle_task_assignee_map'");
            db.execSQL(
                    "CREATE TABLE 'bugle_task_assignee_map' (_id INTEGER PRIMARY KEY,task_id INTEGER,assignee_id INTEGER,status TEXT,comments TEXT,update_date TEXT,position TEXT,cost INTEGER,balance INTEGER,receive INTEGER,prepay INTEGER,pay INTEGER,location TEXT,myitems TEXT )");
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 通过TaskId删除TaskAssignee属性
     */
    public boolean deleteByTaskId(int id) {
        boolean result = false;
        try {
            // task_id is concatenated into the statement, and all assignees of that task are
            // removed. No matching rows still returns true.
            this.dbHelper.getWritableDatabase().execSQL(
                    "delete from 'bugle_task_assignee_map' where task_id=" + String.valueOf(id));
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 插入TaskAssigneeEntity
     */
    public boolean insert(TaskAssigneeEntity entity) {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            // _id comes from the entity, so a duplicate id breaks the primary key and false is
            // returned. The fourteen values bind in the same order as the column list.
            db.execSQL(
                    "insert into 'bugle_task_assignee_map'(_id,task_id,assignee_id,status,comments,update_date,position,cost,balance,receive,prepay,pay,location,myitems)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getId(), entity.getTaskId(),
                            entity.getAssigneeId(), entity.getStatus(), entity.getComments(),
                            entity.getUpdateDate(), entity.getPosition(), entity.getCost(), entity.getBalance(),
                            entity.getReceive(), entity.getPrepay(), entity.getPay(), entity.getLocation(),
                            entity.getMyItems()
                    });
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
}
