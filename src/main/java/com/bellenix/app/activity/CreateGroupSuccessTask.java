/*
 * Runs on the UI thread once CreateGroupTask has fetched the new group. It dismisses the progress
 * dialog, shows a short toast and finishes the creating activity.
 */
package com.bellenix.app.activity;

import android.widget.Toast;

class CreateGroupSuccessTask
        implements Runnable
{
    final CreateGroupTask task;

    CreateGroupSuccessTask(CreateGroupTask creategrouptask)
    {
        task = creategrouptask;
    }

    public void run()
    {
        // progressDialog must already be set on the activity by this point; a null field would
        // throw here.
        task.createGroupHandler.activity.progressDialog.dismiss();
        Toast.makeText(task.createGroupHandler.activity.getApplicationContext(), "\u521b\u5efa\u7fa4\u7ec4\u6210\u529f", 0).show();
        task.createGroupHandler.activity.finish();
    }
}
