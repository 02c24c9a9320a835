/*
 * Runs on the UI thread after the group fetch throws. It closes the fragment's progress dialog and
 * toasts the failure together with the exception's localized message.
 */
package com.bellenix.app.fragment;

import android.widget.Toast;

class CreateGroupExceptionRunnable implements Runnable {
  private final GroupFetchTask task;
  private final Exception e;

  CreateGroupExceptionRunnable(GroupFetchTask task, Exception e) {
    this.task = task;
    this.e = e;
  }

  @Override
  public void run() {
    task.fragment.progressDialog.dismiss();
    Toast.makeText(task.fragment.activity.getApplicationContext(), "创建群组失败:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
  }
}
