/*
 * Confirms the cancelling of an outing. It marks the outing deleted through the API manager and
 * removes it from the local store. It then puts the main screen back on its first tab, starts
 * MainActivity and finishes the current activity.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

/**
 * 取消活动事件监听
 */
class CancelOutingDialogListener implements DialogInterface.OnClickListener {
  private final IMChatAllHistoryFragment fragment;

  CancelOutingDialogListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (fragment.huodong.getOuting() != null) {
      // 设置活动属性为删除状态
      MyApplication.getVbtsApiManager().outingDel(null, 0, fragment.huodong.getOuting(), true, "活动取消", false);
      DataStore.removeActivity(fragment.huodong.getOuting().getId());
    }

    // When no MainActivity is registered, the tab reset is skipped, and the intent below still
    // brings the main screen up.
    MainActivity ma = (MainActivity) MyApplication.getActivity("MainActivity");
    if (ma != null) {
      ma.onTabAction(0);
      ma.refreshActivityTab(0);
    }
    // Without an activity, nothing is started or finished.
    if (fragment.activity != null) {
      Intent intent = new Intent(fragment.activity, MainActivity.class);
      fragment.startActivity(intent);
      fragment.activity.finish();
    }

  }
}
