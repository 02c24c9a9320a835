/*
 * Refreshes a bill task by running BillListAll and then TaskGetInfo on the calling thread, keeping
 * the last return code and optionally posting it to a Handler.
 */
package com.bellenix.app.noneui.VBTSAPI;

import android.os.Handler;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.task.BillTask;

public class BillTaskGet implements Runnable {

    BillTask obj;
    /**
     * Holds 100 until a call has run; a result of 0 lets run go on to the second call.
     */
    int retCode = 100;
    Handler hdr = null;
    int what;

    public BillTaskGet(BillTask m) {
        obj = m;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Must be called before run for any message to be sent; the message carries what, the return
     * code as arg1 and the task as obj.
     */
    void needReport(Handler h, int w) {
        hdr = h;
        what = w;
    }

    @Override
    public void run() {

        BillListAll listApi = new BillListAll(obj, false, null, false);
        listApi.run();
        retCode = listApi.getRetCode();
        if (retCode != 0) {
            if (hdr != null) {
                hdr.obtainMessage(what, retCode, 0, obj).sendToTarget();
            }
            // A failed list call stops here, so the info call and the local save are both skipped.
            return;
        }

        TaskGetInfo infoApi = new TaskGetInfo(obj, false, null, false);
        infoApi.run();
        retCode = infoApi.getRetCode();

        if (hdr != null) {
            hdr.obtainMessage(what, retCode, 0, obj).sendToTarget();
        }

        // The task is saved even when the info call returned a non-zero code.
        MyApplication.getInstance(). dbHelper.putActivity(obj);

    }

}
