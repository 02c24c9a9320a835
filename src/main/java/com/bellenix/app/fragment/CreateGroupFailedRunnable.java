/*
 * Closes the fragment's progress dialog and toasts a failure. progressDialog must already have
 * been set, as the create-group dialog listener does.
 */
package com.bellenix.app.fragment;

import android.widget.Toast;

class CreateGroupFailedRunnable implements Runnable {
  private final IMChatAllHistoryFragment fragment;

  CreateGroupFailedRunnable(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.progressDialog.dismiss();
    Toast.makeText(fragment.activity.getApplicationContext(), "VBTS创建群组失败", Toast.LENGTH_SHORT).show();
  }
}
