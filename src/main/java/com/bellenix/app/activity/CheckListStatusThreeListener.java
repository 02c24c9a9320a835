/*
 * Dialog choice handler that sets the checklist task's status to 3 through changeStatus; nothing
 * else runs here.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CheckListStatusThreeListener implements DialogInterface.OnClickListener {

    final TaskDetailCheckListActivity activity;

    CheckListStatusThreeListener(TaskDetailCheckListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.task.changeStatus(3);
    }
}
