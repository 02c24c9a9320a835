/*
 * On click, stores false under INDICATOR_SEND_PM in the user session and sets the hint to GONE, so
 * the hint also stops taking layout space.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

/**
 * 消息列表上方发私信的提示条点击事件监听
 */
class IndicatorHideClickListener implements View.OnClickListener {
  private final FragmentXiaoxi fragment;

  IndicatorHideClickListener(FragmentXiaoxi fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    MyApplication.getUserSession().setBoolean("INDICATOR_SEND_PM", false);
    fragment.sendPmIndicator.setVisibility(View.GONE);
  }
}
