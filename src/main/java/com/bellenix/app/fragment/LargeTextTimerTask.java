/*
 * Runs on the timer's thread, so it only posts the resize to the UI thread. The resize is skipped
 * while the fragment has no activity.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

/**
 * 在界面线程上把群组列表的图标和文字放大
 */
class LargeTextTimerTask extends TimerTask {
  final IMChatAllHistoryFragment fragment;

  LargeTextTimerTask(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.activity != null)
      fragment.activity.runOnUiThread(new LargeTextUpdater(this));
  }
}
