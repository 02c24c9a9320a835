/*
 * Writes false to the user session under INDICATOR_CREATE_OUTTING, so the choice outlives this
 * view. It also sets the indicator to GONE, which frees its layout space.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

/**
 * 创建活动的提示条点击事件监听: 记录不再提示, 并隐藏提示条
 */
class HuodongIndicatorClickListener implements View.OnClickListener {
  private final FragmentHuodong fragment;

  HuodongIndicatorClickListener(FragmentHuodong fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    MyApplication.getUserSession().setBoolean("INDICATOR_CREATE_OUTTING", false);
    fragment.createOutingIndicator.setVisibility(View.GONE);
  }
}
