/*
 * Holds one synced record (an id, a type code, a local and a server timestamp, and a list of
 * ObjPic attachments) and keeps its pictures in step between memory, app-private files and server
 * URLs. Local edits raise localTimeStamp and, through applyDelta, add to the matching per-type
 * counter in DataStore, followed by a database commit. refreshTimeStamp applies server stamps to
 * the same counters. Pictures enter either through savePic, which writes a JPEG and flags it for
 * upload, or through setPicUrl, which flags it for download. loadPic then serves the cached
 * bitmap, decodes the file, or asks for a download.
 */
package com.bellenix.app.noneui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellenix.app.noneui.VBTSAPI.PictureDownload;
import com.bellenix.app.noneui.VBTSAPI.PictureUpload;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class BmsObject {
    /**
     * Replaced by a temporary session id in the constructor; setObjId and setObjIdSynced overwrite
     * it and clear local.
     */
    int objId = 0;
    int type = TYPE_UNSET;
    /**
     * localTimeStamp counts local edits and serverTimeStamp holds the last value from the server;
     * the two differ while changes are pending.
     */
    long localTimeStamp = 0L;
    long serverTimeStamp = 0L;
    public final ArrayList<ObjPic> pics = new ArrayList<ObjPic>();
    /**
     * True from construction until an id is assigned or markSynced runs; isOnServer also needs a
     * non-zero id.
     */
    private boolean local = true;

    /**
     * Recycling frees each bitmap's pixel memory, and nulling the reference makes loadPic decode
     * the file again on next use; entries whose bitmap is already recycled keep the reference,
     * which loadPic also treats as absent.
     */
    public void recycleBitmaps() {
        for (ObjPic objPic : pics) {
            if (objPic.bitmap != null && !objPic.bitmap.isRecycled()) {
                objPic.bitmap.recycle();
                objPic.bitmap = null;
            }
        }
    }

    /**
     * Runs when the collector finalizes the object, so bitmaps no caller recycled are still
     * recycled.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        recycleBitmaps();
    }

    public long getLocalTimeStamp() {
        return localTimeStamp;
    }
    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    /**
     * The name becomes the first segment of picture file names in ObjPic.setPicNameAndFile; a
     * person gives "user", and unset or unknown codes give "others".
     */
    public String getTypeName() {
        switch (type) {
            case TYPE_BILL:
                return "bill";
            case TYPE_PERSON:
                return "user";
            case TYPE_ACTIVITY:
                return "activity";
            case TYPE_GROUP:
                return "group";
            case TYPE_TASK:
                return "task";
            case TYPE_UNSET:
                break;
        }

        return "others";
    }

    /**
     * One local edit adds 1 to localTimeStamp and 1 to the type's DataStore counter, then commits.
     */
    public void incrementTimeStamp() {
        localTimeStamp = localTimeStamp + 1L;
        applyDelta(1L);

    }

    /**
     * Persons are split by comparing objId with the current user id: the current user's own
     * profile counter or the friends' counter is raised. Bill and unset types have no counter and
     * change nothing.
     */
    private void applyDelta(long delta) {
        switch (type) {
            default:
                break;

            case TYPE_PERSON /* 20 */:
                if (getObjId() != DataStore.getCurrentUserId())
                    DataStore.setFriendProfileTs(DataStore.getFriendProfileTs() + delta, false);
                else
                    DataStore.setMyProfileTs(DataStore.getMyProfileTs() + delta, false);
                break;

            case TYPE_ACTIVITY /* 10 */:
                DataStore.setActivityTs(DataStore.getActivityTs() + delta, false);
                break;

            case TYPE_GROUP /* 30 */:
                DataStore.setGroupTs(DataStore.getGroupTs() + delta, false);
                break;

            case TYPE_TASK /* 40 */:
                DataStore.setTaskTs(DataStore.getTaskTs() + delta, false);
                break;
        }
        // Reached for every type, including those without a counter, so each call ends with a
        // commit.
        MyApplication.getInstance().dbHelper.commit();
    }

    /**
     * i must not be negative, since pics.get would throw; an index past the end gives null,
     * otherwise the entry's picName is looked up again through loadPic.
     */
    public Bitmap getPicAt(int i) {
        if (i < pics.size()) {
            Bitmap bitmap = loadPic(((ObjPic) pics.get(i)).picName);
            return bitmap;
        }

        return null;
    }

    /**
     * Forgets the cached bitmaps, so loadPic reads them again from their files.
     */
    public void invalidate() {
        for (ObjPic objPic : pics) {
            objPic.bitmap = null;
        }
    }

    /**
     * Example: local 5 and server 3 means two edits not yet confirmed by the server.
     */
    public boolean hasPendingChanges() {
        return serverTimeStamp != localTimeStamp;
    }

    public boolean isOnServer() {
        // A zero id counts as not on the server even when local is false.
        return !this.local && objId != 0;
    }

    public boolean isLocal() {
        return this.local;
    }

    /**
     * Compares by picName, so every stored entry needs a non-null name; the first match wins.
     */
    public ObjPic findPic(String picName) {
        for (int i = 0; i < pics.size(); i++) {
            ObjPic objPic = (ObjPic) pics.get(i);
            if (objPic != null && objPic.picName.compareTo(picName) == 0)
                return objPic;
        }

        return null;
    }

    public int getObjId() {
        return objId;
    }

    public int getId() {
        return objId;
    }

    public void setId(int objId) {
        setObjId(objId);
    }

    /**
     * Replaces every field and the whole picture list with copies of bmsObj's entries; the copies
     * carry no bitmap, so loadPic decodes their files again. Dropped entries are not deleted from
     * storage here.
     */
    public void copyFrom(BmsObject bmsObj) {
        if (bmsObj == null)
            return;

        objId = bmsObj.objId;
        localTimeStamp = bmsObj.localTimeStamp;
        serverTimeStamp = bmsObj.serverTimeStamp;
        type = bmsObj.type;
        local = bmsObj.local;

        pics.clear();
        for (int i = 0; i < bmsObj.pics.size(); i++) {
            ObjPic bmsPic = ((ObjPic) bmsObj.pics.get(i));
            pics.add(bmsPic.copy());
        }
    }

    /**
     * With dumpDb true the server timestamp is left out and each picture skips its bitmap line.
     */
    public void dump(boolean dumpDb) {
        DbDumper.log("BMSObject.mObjID : " + String.valueOf(objId));
        DbDumper.log("BMSObject.type : " + String.valueOf(type));
        DbDumper.log("BMSObject.mTimeStamp : " + String.valueOf(localTimeStamp));
        if (pics.size() == 0) {
            DbDumper.log("BMSObject.mPics : size = 0");
        } else {
            for (int i = 0; i < pics.size(); i++) {
                DbDumper.log(String.format("BMSObject.mPics[%d] : ", i));
                pics.get(i).dump(dumpDb);
            }
        }
        if (!dumpDb)
            DbDumper.log("BMSObject.serverTimeStamp : " + String.valueOf(serverTimeStamp));
    }

    public void markSynced() {
        local = false;
    }

    /**
     * Order matters: removePicsNotIn runs first, so pictures absent from bmsObj have their local
     * file and, where deleteServer allows, their server copy deleted. After copyFrom the list
     * would already equal bmsObj's and nothing would be removed.
     */
    public void mergeFrom(BmsObject bmsObj) {
        if (bmsObj == null)
            return;
        removePicsNotIn(bmsObj);
        copyFrom(bmsObj);
    }

    /**
     * Stores newTs and, with applyTsChange, moves the DataStore counter: a zero stamp adds 1, and
     * a forward move adds the gap and catches up the local stamp. Example: local 3 and server 7
     * adds 4 and sets local to 7. Server 2 against local 3 only logs the warning.
     */
    public void refreshTimeStamp(long newTs, boolean applyTsChange) {
        serverTimeStamp = newTs;

        if (serverTimeStamp != 0 && serverTimeStamp < localTimeStamp) {
                Logger.log(Logger.levelWarn, "BMSObject", String.format(Locale.US,
                        "refGlobalTS(), %s, server timestamp %d < local %d ", getTypeName(),
                        serverTimeStamp, localTimeStamp));
        }
        if (applyTsChange) {
            if (serverTimeStamp == 0) {
                applyDelta(1L);
            } else {
                if (serverTimeStamp - localTimeStamp > 0L) {
                    applyDelta(serverTimeStamp - localTimeStamp);
                    localTimeStamp = serverTimeStamp;
                }
            }
        }
    }

    /**
     * Matches entries by file name through isSameFile, so entries without a file name never match
     * and are removed; a null bmsObj removes every picture. Candidates are gathered first because
     * unlink3 removes from pics, which would shift the index loop.
     */
    public void removePicsNotIn(BmsObject bmsObj) {
        ArrayList<ObjPic> toRemove = new ArrayList<ObjPic>();
        for (int i = 0; i < pics.size(); i++) {
            boolean flag = true;
            if (bmsObj != null) {
                for (int j = 0; j < bmsObj.pics.size(); j++) {
                    if (!((ObjPic) pics.get(i)).isSameFile((ObjPic) bmsObj.pics.get(j)))
                        continue;
                    flag = false;
                    break;
                }

            }
            if (flag) {
                toRemove.add((ObjPic) pics.get(i));
            }
        }

        Iterator<ObjPic> iterator = toRemove.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ObjPic objPic = (ObjPic) iterator.next();
            objPic.unlink3(true);
        } while (true);
    }

    /**
     * Replaces any entry with the same name: the old entry is unlinked, and its files are deleted
     * only if deleteOld is set. The new entry takes the bitmap, is flagged for upload, and gets a
     * file name from the type, the current user id and the current time. Write failures are only
     * logged, and the entry stays in pics with needUpload set.
     */
    public void savePic(Bitmap bitmap, String picName, boolean deleteOld) {
        ObjPic objPic = findPic(picName);
        if (objPic != null)
            objPic.unlink3(deleteOld);

        objPic = new ObjPic(this);

        pics.add(objPic);
        objPic.bitmap = bitmap;
        objPic.needUpload = true;
        objPic.setPicNameAndFile(picName, DataStore.getCurrentUserId(), null);
        // loadPic locks the same object, so a read of this object's pictures waits until the file
        // is written.
        synchronized (this) {
            FileOutputStream os = null;
            try {
                os = MyApplication.getInstance().openFileOutput(objPic.getPicFileName(), 0);
                // Mode 0 is Context.MODE_PRIVATE; the bitmap is stored as JPEG at quality 60.
                objPic.bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 60, os);
                os.flush();
                os.close();
            } catch (FileNotFoundException fnf) {
                Logger.log(Logger.levelWarn, "BMSObject", String.format("savePicToFile FileNotFoundException for %s, %s", objPic.getPicFileName(), fnf.getMessage()));
                fnf.printStackTrace();
            } catch (IOException ioe) {
                Logger.log(Logger.levelWarn, "BMSObject", String.format("savePicToFile IOException for  %s, %s", objPic.getPicFileName(), ioe.getMessage()));
                ioe.printStackTrace();
            } finally {
                // Covers exceptions thrown before the close in the try; an error from this second
                // close is ignored.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // already closed or unable to close, nothing more to do
                    }
                }
            }
        }
    }

    /**
     * The picture name is the text after the URL's last underscore, and URLs without one are
     * ignored. A new name adds an entry flagged for download. A known name with a different URL is
     * flagged again. If the URL's picture id differs from the user id part of the stored file
     * name, the old files are deleted and the file name is rebuilt. A known name whose stored URL
     * is null is only logged.
     */
    public void setPicUrl(String picUrl) {
        ObjPic objPic;
        if (picUrl == null || picUrl.length() == 0)
            return;

        String s = parseLastPart(picUrl);
        if (s == null)
            return;

        objPic = findPic(s);
        if (objPic == null) {
            objPic = new ObjPic(this);
            objPic.setPicNameAndFile(s, parsePicId(picUrl), parseUserId(picUrl));
            pics.add(objPic);
            objPic.picUrl = picUrl;
            objPic.needDownload = true;
        } else if (objPic.picUrl != null) {
            if (objPic.picUrl.compareTo(picUrl) != 0) {
                objPic.picUrl = picUrl;
                objPic.needDownload = true;

                if (objPic.getObjIdFromFile() != parsePicId(picUrl)) {
                    objPic.deleteLocalFile();
                    objPic.deleteServer();
                    objPic.setPicNameAndFile(s, parsePicId(picUrl), parseUserId(picUrl));
                }
            }
        } else {
            Logger.log(Logger.levelError, "setPicUrl", String.format("pic existed for %s as %s but url is null.",
                    s, objPic.getPicFileName()));
        }
    }

    /**
     * Example: "a_b_c.jpg" gives "c.jpg"; "abc.jpg" gives null.
     */
    String parseLastPart(String picUrl) {
        String parts[] = picUrl.split("_");
        if (parts.length > 1) {
            return parts[parts.length - 1];
        } else {
            return null;
        }
    }

    /**
     * Needs at least three parts: "x/user_12_99_p.jpg" gives "99".
     */
    String parseUserId(String picUrl)
    {
        String parts[] = picUrl.split("_");
        if (parts.length > 2) {
            return parts[parts.length - 2];
        } else {
            return null;
        }
    }

    /**
     * Splits the last path segment on underscores and parses the second part:
     * ".../user_12_99_p.jpg" gives 12. A URL without a slash, with fewer than three parts, or with
     * a non-numeric part gives 0.
     */
    int parsePicId(String picUrl) {
        String parts[] = picUrl.split("/");
        String fileName[] = null;

        if (parts.length > 1)
            fileName = parts[parts.length - 1].split("_");

        Integer picId = null;
        if (fileName != null && fileName.length > 2) {
            try {
                picId = Integer.parseInt(fileName[1]);
            } catch (NumberFormatException nfe) {
                // not a number, falls back to 0
            }
        }

        return (picId == null ? 0 : picId.intValue());
    }

    public void setServerTimeStamp(long timeStamp) { this.serverTimeStamp = timeStamp; }

    /**
     * Any id, including a temporary one, marks the object as no longer local.
     */
    public void setObjId(int objId) {
        this.objId = objId;
        this.local = false;
    }

    public void setObjIdSynced(int objId) {
        this.objId = objId;
        this.local = false;
    }

    /**
     * Setting both stamps to one value ends hasPendingChanges without touching the DataStore
     * counters.
     */
    public void setTimeStamp(long timeStamp) {
        this.serverTimeStamp = timeStamp;
        this.localTimeStamp = timeStamp;
    }

    /**
     * Until setObjId replaces the temporary id, local stays true and isOnServer is false.
     */
    public BmsObject(int type) {
        this.type = type;
        objId = MyApplication.getUserSession().nextLocalTmpId();
        this.local = true;
    }

    /**
     * One PictureUpload covers the whole object and starts once any entry has needUpload; run is
     * called directly, so it executes on the calling thread.
     */
    void uploadPendingPics() {
        // find if any need uploading
        boolean needUpload = false;
        for (int i = 0; i < pics.size(); i++) {
            ObjPic bmsPic = pics.get(i);
            if (bmsPic.needUpload) {
                needUpload = true;
                break;
            }
        }
        if (needUpload) {
            new PictureUpload(this).run();
        }
    }

    /**
     * Joins non-null URLs with commas in list order, for example "u1,u2". It returns null, not an
     * empty string, when no entry has a URL. With uploadPending the upload runs before the join.
     */
    public String joinPicUrls(boolean uploadPending) {
        String result = null;

        if (uploadPending)
            uploadPendingPics();

        for (int i = 0; i < pics.size(); i++) {
            if (pics.get(i).picUrl != null) {
                if (result == null)
                    result = ((ObjPic) pics.get(i)).picUrl;
                else
                    result = result + "," + ((ObjPic) pics.get(i)).picUrl;
            }
        }
        return result;
    }

    /**
     * Null or empty URLs return before setPicUrl, so no download starts for them.
     */
    public void setPicUrlAndDownload(String picUrl, boolean download) {
        if (picUrl == null || picUrl.length() == 0)
            return;

        setPicUrl(picUrl);
        if (download)
            new PictureDownload(this).run();
    }

    public boolean matchesId(int id) {
        return id == objId;
    }

    public boolean hasId(int id) {
        return id == objId;
    }

    /**
     * Serves the entry's bitmap if it is still valid; otherwise decodes the app-private file,
     * caches the result on the entry and returns it, with a decode failure giving null. When the
     * file is missing and the entry has a URL, the name and file name are filled in from the URL
     * and a download is requested. Without a URL, a person object is handed to
     * DataStore.refreshPerson. Either way null is returned for this call.
     */
    public Bitmap loadPic(String fileName) {
        // find if this pic exists
        Bitmap bitmapReturn = null;

        if (fileName != null) {
            ObjPic objPic = findPic(fileName);
            if (objPic != null) {
                // try find in memory first
                if (objPic.bitmap != null && !objPic.bitmap.isRecycled()) {
                    bitmapReturn = objPic.bitmap;
                } else {

                    // not in memory, try to find in local storage
                    Bitmap loadedBitmap = null;

                    synchronized (this) {
                        try {

                            FileInputStream is = MyApplication.getInstance().openFileInput(objPic.getPicFileName());

                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(is);
                            } catch (Exception e) {
                                if (MyApplication.debugLogging)
                                    e.printStackTrace();

                                bitmap = null;
                            }

                            loadedBitmap = bitmap;
                            is.close();

                        } catch (FileNotFoundException fnf) {
                            Logger.log(Logger.levelWarn, "BMSObject", String.format("getPic file not found for %s, exception, %s",
                                    objPic.getPicFileName(), fnf.getMessage()));

                            objPic.logDebug("getPic()");

                            if (objPic.picUrl != null) {
                                if (objPic.picName == null) {
                                    objPic.picName = parseLastPart(objPic.picUrl);
                                    if (objPic.picName == null) {
                                        Logger.log(Logger.levelWarn, "BMSObject",
                                                String.format("getPic, invalid url  %s", objPic.picUrl));

                                        // Returns null without caching, since the URL gives no
                                        // name to build a file from.
                                        return bitmapReturn;
                                    }
                                }

                                if (objPic.picFileName == null) {
                                    objPic.setPicNameAndFile(objPic.picName,
                                            parsePicId(objPic.picUrl), parseUserId(objPic.picUrl));
                                }
                                MyApplication.getVbtsApiManager().picDownload(null, 0, this);
                            } else {
                                // no url to download from, refresh the person instead
                                if (type == TYPE_PERSON) {
                                    DataStore.refreshPerson(objId);
                                }
                            }
                        } catch (IOException e) {
                            // closing failed, keep what was decoded
                        }
                    }
                    // Storing a null here leaves the entry without a bitmap, so the next call
                    // tries the file again.
                    bitmapReturn = loadedBitmap;
                    objPic.bitmap = loadedBitmap;
                }
            }
        }
        return bitmapReturn;
    }


    /**
     * These four methods are plain aliases of loadPic.
     */
    public Bitmap getBitmap(String fileName) {
        return loadPic(fileName);
    }

    public Bitmap loadBitmap(String fileName) {
        return loadPic(fileName);
    }

    public Bitmap getImage(String fileName) {
        return loadPic(fileName);
    }

    public Bitmap getPicture(String fileName) {
        return loadPic(fileName);
    }

    /**
     * Type codes drive the counter choice in applyDelta and the name prefix in getTypeName.
     */
    private static final int TYPE_BILL = 50;
    public static final int TYPE_PERSON = 20;
    public static final int TYPE_ACTIVITY = 10;
    public static final int TYPE_GROUP = 30;
    public static final int TYPE_TASK = 40;
    public static final int TYPE_UNSET = 0;
}
