/*
 * Runs off the UI thread and passes the clicked reminder to updatePendingStatus with status 2. The
 * click handler sets the same value in memory.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.noneui.notice.BMSShortData;

/**
 * 在后台把被点击的提醒的状态更新为已读
 */
class RightMenuMarkReadTask implements Runnable {
  private final RightMenuItemClickListener listener;
  private final BMSShortData item;

  RightMenuMarkReadTask(RightMenuItemClickListener listener, BMSShortData item) {
    this.listener = listener;
    this.item = item;
  }

  @Override
  public void run() {
    BMSShortData.updatePendingStatus(item, 2);
  }
}
