/*
 * Called on the timer's thread, so it posts SmallTextUpdater to the UI thread. The update is
 * skipped while the fragment has no activity.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

/**
 * 在界面线程上把群组列表的图标和文字恢复到较小的大小
 */
class SmallTextTimerTask extends TimerTask {
  final IMChatAllHistoryFragment fragment;

  SmallTextTimerTask(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.activity != null)
      fragment.activity.runOnUiThread(new SmallTextUpdater(this));
  }
}
