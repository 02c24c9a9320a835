/*
 * Assignee of a check-in task that records when and where the user checked in: a DateTime parsed
 * from RFC 3339 text and a plain location string. CheckInTask.countChecked counts a non-null
 * location as checked in, while CheckInTask.checkIn only changes the status, so the two are set
 * separately.
 */
package com.bellenix.app.noneui.task;

import static com.bellenix.app.noneui.data.DbDumper.log;

import android.util.TimeFormatException;

import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

public class CheckInAssignee extends Assignee {

    final CheckInTask task;

    public CheckInAssignee(CheckInTask task, int uid) {
        super(uid);
        this.task = task;
    }

    @Override
    public void logState(boolean bIncludeList)
    {
        log("ChkInnee.mChInTime : "+checkinTime);
        log("ChkInnee.mGeo : "+mGeo);

        super.logState(bIncludeList);
    }

    /**
     * Ignores null and the literal text "null"; if parsing fails, only a warning is logged and the
     * earlier time, or a freshly created DateTime, stays.
     */
    public void setCheckinTime(String rfc3339str) {
        if (rfc3339str != null && !rfc3339str.equals("null")) {
            if (checkinTime == null) {
                checkinTime = new DateTime();
            }
            try {
                checkinTime.parse3339(rfc3339str);
            } catch (TimeFormatException e) {
                Logger.log(Logger.levelWarn, "ChkInnee",
                        String.format("setCheckinTime failed to parse str: %s", rfc3339str));
            }
        }
    }

    public void setGeo(String geo) {
        mGeo = geo;
    }

    /**
     * Returns null when no check-in time has been set.
     */
    public String getCheckinTimeString() {
        if (checkinTime != null) {
            return checkinTime.format3339(false);
        }
        else {
            return null;
        }
    }


    public String getGeo() {
        return mGeo;
    }

    private String mGeo = null;

    public DateTime checkinTime = null;
}
