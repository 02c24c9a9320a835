/*
 * Runs on the UI thread after CreateGroupTask fails to fetch the new group. It dismisses the
 * creating activity's progress dialog and shows a short toast ending with the exception's
 * localized message.
 */
package com.bellenix.app.activity;

import android.widget.Toast;

class CreateGroupFailureTask
        implements Runnable
{
    final CreateGroupTask task;
    final Exception error;

    CreateGroupFailureTask(CreateGroupTask creategrouptask, Exception exception)
    {
        task = creategrouptask;
        error = exception;
    }

    public void run()
    {
        // Unlike the success and error-code paths, this path does not finish the activity.
        task.createGroupHandler.activity.progressDialog.dismiss();
        Toast.makeText(task.createGroupHandler.activity.getApplicationContext(), (new StringBuilder("\u521b\u5efa\u7fa4\u7ec4\u5931\u8d25:")).append(error.getLocalizedMessage()).toString(), 0).show();
    }
}
