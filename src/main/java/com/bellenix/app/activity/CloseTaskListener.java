/*
 * Handles a dialog button press by showing the activity's progress indicator, then asking the API
 * manager to close the activity's task, passing the activity handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class CloseTaskListener implements DialogInterface.OnClickListener
{
  CloseTaskListener(TaskDetailBillActivity t)
  {
    activity = t;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    activity.progressHelper.show();

    MyApplication.getVbtsApiManager().closeTask(activity.handler, 24586, activity.task, true, null, false);
  }

  final TaskDetailBillActivity activity;
}
