/*
 * Sets the group list icon to 16 dp square, converted to pixels for the current activity, and the
 * group list text size to 16. SmallTextUpdater repeats these steps with 14.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class LargeTextUpdater implements Runnable {
  private final LargeTextTimerTask task;

  LargeTextUpdater(LargeTextTimerTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.fragment.groupListIcon.getLayoutParams().height = AppUtils.dpToPx(task.fragment.activity, 16);
    task.fragment.groupListIcon.getLayoutParams().width = AppUtils.dpToPx(task.fragment.activity, 16);
    task.fragment.groupListView.setTextSize(16); // 设置文字大小
  }
}
