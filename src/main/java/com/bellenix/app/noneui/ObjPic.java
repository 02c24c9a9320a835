/*
 * Describes one picture of a BmsObject: its server URL, its name, its app-private file name,
 * upload and download flags, and an optional cached bitmap. The file name has the form
 * type_userId_stamp_name. getObjIdFromFile reads the user id back from the second part, and
 * deleteServer uses it to delete only the current user's server copies. unlink3 detaches the entry
 * from its owner's list and can delete both copies.
 */
package com.bellenix.app.noneui;

import android.graphics.Bitmap;
import android.util.Log;

import com.bellenix.app.noneui.VBTSAPI.PictureDelete;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

public class ObjPic {
    /**
     * Fixed at construction; setPicNameAndFile reads its type name and unlink3 removes this entry
     * from its pics list.
     */
    final BmsObject owner;
    public String picUrl;
    String picName;
    public String title;
    public Integer pid;
    String picFileName;
    public boolean needDownload;
    public boolean needUpload;
    public Bitmap bitmap;

    public String getPicFileName() {
        return picFileName;
    }

    public String getPicName() {
        return picName;
    }

    public ObjPic(BmsObject bmsObj) {
        picUrl = null;
        picName = null;
        title = null;
        pid = null;
        picFileName = null;
        needDownload = false;
        needUpload = false;
        bitmap = null;
        owner = bmsObj;
    }

    /**
     * Example: a person owner, userId 12, timeStamp null and name "p.jpg" give "user_12_<current
     * millis>_p.jpg"; a non-null timeStamp replaces the millis.
     */
    public void setPicNameAndFile(String picName, int userId, String timeStamp) {
        this.picName = picName;
        if (timeStamp == null) {
            this.picFileName = String.format("%s_%s_%s_%s", owner.getTypeName(), String.valueOf(userId),
                    String.valueOf(System.currentTimeMillis()), picName);
        } else {
            this.picFileName = String.format("%s_%s_%s_%s", owner.getTypeName(), String.valueOf(userId),
                    timeStamp, picName);
        }
    }

    public void setPicFileName(String picFileName) {
        this.picFileName = picFileName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    /**
     * False when either file name is null, so two entries without files never count as the same.
     */
    public boolean isSameFile(ObjPic objPic) {
        return (picFileName != null && objPic.getPicFileName() != null && picFileName.compareTo(objPic.getPicFileName()) == 0);
    }

    /**
     * With dumpDb true the bitmap line is left out.
     */
    public void dump(boolean dumpDb) {
        DbDumper.log("ObjPic.mPicUrl : " + picUrl);
        DbDumper.log("ObjPic.mPicName : " + picName);
        DbDumper.log("ObjPic.mTitle : " + title);
        DbDumper.log("ObjPic.mPid : " + pid);
        DbDumper.log("ObjPic.mPicFileName : " + picFileName);
        DbDumper.log("ObjPic.mNeedDL : " + String.valueOf(needDownload));
        DbDumper.log("ObjPic.mNeedUL : " + String.valueOf(needUpload));

        if (dumpDb)
            return;

        DbDumper.log("ObjPic.bm : " + bitmap);
    }

    public void deleteServer() {
        if (MyApplication.debugLogging)
            Logger.log(Logger.levelDebug, "DEBUG_ObjPic", "into deleteServer");

        // Only files whose user id part equals the current user id are deleted on the server, and
        // PictureDelete runs on the calling thread.
        if (picFileName != null && getObjIdFromFile() == DataStore.getCurrentUserId() ) {
            new PictureDelete(picFileName).run();
            if (MyApplication.debugLogging)
                Logger.log(Logger.levelDebug, "DEBUG_ObjPic", "del server file: " + picFileName);
        }
    }

    public void deleteLocalFile() {
        if (picFileName != null) {
            if (MyApplication.debugLogging)
                Logger.log(Logger.levelDebug, "DEBUG_ObjPic", "del local pic file: " + picFileName);
            MyApplication.getInstance().deleteFile(picFileName);
        }
    }

    /**
     * Always removes the entry from its owner's list; the flag also deletes the local file and
     * server copy. savePic passes its deleteOld, and removePicsNotIn passes true.
     */
    public void unlink3(boolean isError) {
        if (MyApplication.debugLogging)
            logDebug("unlink()");

        owner.pics.remove(this);
        if (isError) {
            deleteLocalFile();
            deleteServer();
        }
    }

    public void logDebug(String funcName) {
        Log.d("DEBUG_ObjPic", String.format("%s, uid: %s ", funcName, String.valueOf(owner.objId)));
        Log.d("DEBUG_ObjPic", String.format("%s, url:  %s ", funcName, picUrl));
        Log.d("DEBUG_ObjPic", String.format("%s, pic name:  %s ", funcName, picName));
        Log.d("DEBUG_ObjPic", String.format("%s, pic file:  %s ", funcName, picFileName));
        Log.d("DEBUG_ObjPic", String.format("%s, needDL: %s needUL: %s ", funcName, String.valueOf(needDownload), String.valueOf(needUpload)));
    }

    /**
     * Copies every field except the bitmap, so the copy's picture is decoded from file on next
     * load; the copy keeps this entry's owner.
     */
    public ObjPic copy() {
        ObjPic objPic = new ObjPic(owner);
        if (picUrl != null)
            objPic.picUrl = new String(picUrl);
        if (picName != null)
            objPic.picName = new String(picName);
        if (title != null)
            objPic.title = new String(title);
        if (pid != null)
            objPic.pid = new Integer(pid.intValue());
        if (picFileName != null)
            objPic.picFileName = new String(picFileName);
        objPic.needDownload = needDownload;
        objPic.needUpload = needUpload;
        return objPic;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Example: "group_7_x_p.jpg" gives 7; a null name, fewer than three parts or a non-numeric
     * part gives 0.
     */
    public int getObjIdFromFile() {
        String fileName[] = null;
        if (picFileName != null)
            fileName = picFileName.split("_");

        Integer uid = null;
        if (fileName != null && fileName.length > 2) {
            try {
                uid = Integer.parseInt(fileName[1]);    // user_1932_xxx.jpg, 1932 is objId for user
            } catch (NumberFormatException nfe) {
                // not a number, falls back to 0
            }
        }
        return (uid != null ? uid.intValue() : 0);
    }

}
