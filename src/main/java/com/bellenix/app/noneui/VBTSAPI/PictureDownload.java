/*
 * Each picture flagged needDownload that has both a URL and a local file name is fetched from the
 * object store client into the app's file of that name. The result is reported once, after the
 * loop.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.ObjPic;

import java.util.ArrayList;

/**
 * Gets the object's pictures that wait for download from the object store into their local files.
 * Runs on the calling thread.
 */
public class PictureDownload extends HttpApi implements Runnable {
    BmsObject obj;

    public PictureDownload(BmsObject o) {
        obj = o;
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    @Override
    public void run() {
        int ret = RET_OK;
        // The loop runs over a copy of obj.pics, so changes to the list during the downloads do
        // not disturb it.
        for (ObjPic pic : new ArrayList<ObjPic>(obj.pics)) {
            if (!pic.needDownload || pic.picUrl == null || pic.getPicFileName() == null)
                continue;
            String key = MyApplication.getBugleClient().keyOf(pic.picUrl);
            if (key == null)
                key = pic.picUrl.substring(pic.picUrl.lastIndexOf('/') + 1);
            if (MyApplication.getBugleClient().getObject(key,
                    MyApplication.getInstance().getFileStreamPath(pic.getPicFileName()))) {
                pic.needDownload = false;
                pic.bitmap = null;
            } else {
                // One failure marks the whole run RET_SYSTEM_ERR, but the remaining pictures are
                // still tried.
                ret = RET_SYSTEM_ERR;
            }
        }
        report(ret, 0, obj);
    }
}
