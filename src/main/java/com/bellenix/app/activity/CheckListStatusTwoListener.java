/*
 * Dialog choice handler that sets the checklist task's status to 2 through changeStatus; it runs
 * no other step.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CheckListStatusTwoListener implements DialogInterface.OnClickListener {
    final TaskDetailCheckListActivity activity;

    CheckListStatusTwoListener(TaskDetailCheckListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.task.changeStatus(2);
    }
}
