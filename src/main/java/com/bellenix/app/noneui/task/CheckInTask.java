/*
 * A task of type 1 whose assignees are CheckInAssignee objects created on demand. It holds needed
 * and done counts exactly as its setters store them. checkIn marks the current user finished, and
 * countChecked counts assignees that have a recorded location rather than reading those sums.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

public class CheckInTask extends CommonTask {
    public int needSum = 0;
    public int doneSum = 0;

    public CheckInTask(int taskId) {
        super(taskId);
        taskType = 1; // check-in task
    }

    @Override
    public void dump(boolean bIncludeList) {
        // The sums are logged only when the list is not requested; the base dump runs in both
        // cases.
        if (!bIncludeList) {
            log("CheckInTask.mNeedSum : "+String.valueOf(needSum));
            log("CheckInTask.mDoneSum : "+String.valueOf(doneSum));
        }
        super.dump(bIncludeList);
    }

    public CheckInAssignee getCheckInAssignee(int uid) {
        CheckInAssignee assignee = (CheckInAssignee)assignees.get(uid);
        if (assignee == null) {
            assignee = new CheckInAssignee(this, uid);
            assignees.put(uid, assignee);
        }
        return assignee;
    }

    @Override
    public Assignee getOrCreateAssignee(int uid) {
        return getCheckInAssignee(uid);
    }
    public void setNeedSum(int nSum) { needSum = nSum;}
    public void setDoneSum(int nSum) { doneSum = nSum;}

    /**
     * Only updates an existing entry for the current user; unlike getCheckInAssignee it never
     * creates one, so a missing user just gets a warning.
     */
    public void checkIn()
    {
        CheckInAssignee checkInAssignee = (CheckInAssignee)assignees.get(DataStore.getCurrentUserId());
        if (checkInAssignee == null) {
            Logger.log(Logger.levelWarn, "CheckInTask", "cannot checked as invalid assignee.");
        }
        else {
            checkInAssignee.setStatusByName("finished");
        }
    }

    /**
     * Counts assignees with a non-null geo, so three assignees of whom two have a location give 2;
     * status is not read.
     */
    public int countChecked()
    {
        int nChecked = 0;
        for (int i = 0; i< assignees.size(); i++) {
            if (((CheckInAssignee)assignees.valueAt(i)).getGeo() != null) {
                nChecked++;
            }
        }
        return nChecked;
    }

    public int getNeedSum() {return needSum;}
    public int getDoneSum() {return doneSum;}
}
