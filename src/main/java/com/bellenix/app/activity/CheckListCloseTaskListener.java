/*
 * Confirm handler that closes the checklist task. It shows the loading indicator first, then asks
 * the API manager to close activity.task, tagging the reply 24586 for the activity's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class CheckListCloseTaskListener implements DialogInterface.OnClickListener {

    final TaskDetailCheckListActivity activity;

    CheckListCloseTaskListener(TaskDetailCheckListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.loadingHelper.show();
        MyApplication.getVbtsApiManager().closeTask(activity.handler,
                24586, activity.task,
                true, null, false);

    }
}
