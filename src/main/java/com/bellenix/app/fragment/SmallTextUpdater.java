/*
 * Resizes the group list icon to 14 dp square, converted to pixels, and sets the group list text
 * size to 14, undoing LargeTextUpdater's 16.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.util.AppUtils;

class SmallTextUpdater implements Runnable {
  private final SmallTextTimerTask task;

  SmallTextUpdater(SmallTextTimerTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.fragment.groupListIcon.getLayoutParams().height = AppUtils.dpToPx(task.fragment.activity, 14);
    task.fragment.groupListIcon.getLayoutParams().width = AppUtils.dpToPx(task.fragment.activity, 14);
    task.fragment.groupListView.setTextSize(14); // 设置为小字体
  }
}
