/*
 * Runs on the thread started by the message click handler. It stores status 2 for the clicked item
 * through updatePendingStatus, the same value already set in memory.
 */
package com.bellenix.app.fragment;

import com.bellenix.app.noneui.notice.BMSShortData;

/**
 * 在后台把被点击的消息的状态更新为已读
 */
class XiaoxiMarkReadTask implements Runnable {
  private final XiaoxiItemClickListener listener;
  private final BMSShortData item;

  XiaoxiMarkReadTask(XiaoxiItemClickListener listener, BMSShortData item) {
    this.listener = listener;
    this.item = item;
  }

  @Override
  public void run() {
    BMSShortData.updatePendingStatus(item, 2);
  }
}
