/*
 * Runs on the UI thread once the new group has been fetched. It closes the progress dialog, toasts
 * success and refreshes the fragment's view.
 */
package com.bellenix.app.fragment;

import android.widget.Toast;

class CreateGroupSuccessRunnable implements Runnable {
  private final GroupFetchTask task;

  CreateGroupSuccessRunnable(GroupFetchTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.fragment.progressDialog.dismiss();
    Toast.makeText(task.fragment.activity.getApplicationContext(), "创建群组成功", Toast.LENGTH_SHORT).show();
    task.fragment.refreshView();
  }
}
