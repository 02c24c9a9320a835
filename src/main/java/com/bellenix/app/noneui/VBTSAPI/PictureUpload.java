package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.ObjPic;

import java.util.ArrayList;

/**
 * Puts the object's pictures that wait for upload into the object store (key = the picture's file
 * name) and sets their URLs. Runs on the calling thread.
 */
public class PictureUpload extends HttpApi implements Runnable {
    BmsObject obj;

    public PictureUpload(BmsObject o) {
        obj = o;
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    @Override
    public void run() {
        int ret = RET_OK;
        for (ObjPic pic : new ArrayList<ObjPic>(obj.pics)) {
            if (!pic.needUpload || pic.getPicFileName() == null)
                continue;
            String url = MyApplication.getBugleClient().putObject(pic.getPicFileName(),
                    MyApplication.getInstance().getFileStreamPath(pic.getPicFileName()));
            if (url == null) {
                ret = RET_SYSTEM_ERR;
            } else {
                pic.picUrl = url;
                pic.needUpload = false;
            }
        }
        report(ret, 0, obj);
    }
}
