/*
 * Dialog choice handler that sets the checklist task's status to 1 through changeStatus; it runs
 * no other step.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class CheckListStatusOneListener implements DialogInterface.OnClickListener {

    final TaskDetailCheckListActivity activity;

    CheckListStatusOneListener(TaskDetailCheckListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.task.changeStatus(1);

    }
}
