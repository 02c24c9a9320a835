/*
 * Holds one participant of a task: a user id and a status code taking the values 1, 2, 4 or 8. The
 * status can be set as a number or from one of four names, and getStatusName maps it back; the
 * bill and check-in subclasses add their own data and chain logState up to here.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

public class Assignee {

    // status values: 1 new, 2 assigned, 4 ongoing, 8 finished
    int mStatus = 1;
    int mUid = 0;

    public Assignee(int uid) { mUid = uid;}
    public int getUid() {return mUid;}
    public void setStatus(int status) {mStatus = status;}
    /**
     * Matching is exact and case-sensitive, so "Finished" changes nothing; null or any unknown
     * name leaves mStatus as it was.
     */
    public void setStatusByName(String status)
    {
        if (status != null) {
            if (status.compareTo("new") == 0) {
                mStatus = 1;
            }
            if (status.compareTo("assigned") == 0) {
                mStatus = 2;
            }
            if (status.compareTo("ongoing") == 0) {
                mStatus = 4;
            }
            if (status.compareTo("finished") == 0) {
                mStatus = 8;
            }
        }
    }

    public void logState(boolean bIncludeList)
    {
        log("Assignee.mStatus : "+String.valueOf(mStatus));
        log("Assignee.mUid : "+String.valueOf(mUid));
    }

    /**
     * Returns null for any code other than 1, 2, 4 or 8, for example one stored through setStatus.
     */
    public String getStatusName()
    {
        String status = null;

        switch(mStatus) {
            case 1:
                status = "new";
                break;
            case 2:
                status = "assigned";
                break;
            case 4:
                status = "ongoing";
                break;
            case 8:
                status = "finished";
                break;
            default:
                break;
        }
        return status;
    }


    public int getStatus() {
        return mStatus;
    }
}
