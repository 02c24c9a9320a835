package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;

/**
 * Deletes one picture (key = its file name) from the object store. Runs on the calling thread.
 */
public class PictureDelete extends HttpApi implements Runnable {
    String fileName;

    public PictureDelete(String picFileName) {
        fileName = picFileName;
    }

    @Override
    public Object getRetObj() {
        return fileName;
    }

    @Override
    public void run() {
        boolean deleted = MyApplication.getBugleClient().deleteObject(fileName);
        report(deleted ? RET_OK : RET_REJECTED, 0, fileName);
    }
}
