package com.bellenix.app.noneui.VBTSAPI;

import android.os.Handler;

import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.noneui.task.CheckInTask;
import com.bellenix.app.noneui.task.CheckListTask;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.noneui.task.VoteTask;

/**
 * Refreshes a task of any sub-type in full with the request made for that type, on the calling
 * thread, then reports to the handler given (if any) with obj = the task.
 */
public class TaskGetFullUpdate implements Runnable {

    CommonTask obj;
    Handler hdr;
    int what;
    int retCode = HttpApi.RET_UNKNOWN;

    public TaskGetFullUpdate(Handler h, int w, CommonTask task) {
        hdr = h;
        what = w;
        obj = task;
    }

    public int getRetCode() {
        return retCode;
    }

    @Override
    public void run() {
        if (obj instanceof BillTask) {
            BillTaskGet get = new BillTaskGet((BillTask) obj);
            get.run();
            retCode = get.getRetCode();
        } else {
            HttpApi api;
            if (obj instanceof CheckInTask)
                api = new CheckInShow((CheckInTask) obj, false, null, false);
            else if (obj instanceof VoteTask)
                api = new VoteGetDetail((VoteTask) obj, false, null, false);
            else if (obj instanceof CheckListTask)
                api = new CheckListTaskGetFullInfo((CheckListTask) obj);
            else
                api = new TaskGetInfo(obj, false, null, false);
            api.run();
            retCode = api.getRetCode();
        }

        if (hdr != null)
            hdr.obtainMessage(what, retCode, 0, obj).sendToTarget();
    }
}
