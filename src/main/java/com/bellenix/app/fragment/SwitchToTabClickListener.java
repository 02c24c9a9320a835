/*
 * Position 1 is selected whichever view was clicked, and setSelection scrolls the list so that row
 * is shown.
 */
package com.bellenix.app.fragment;

import android.view.View;

/**
 * 点击后把列表定位到第二项
 */
class SwitchToTabClickListener implements View.OnClickListener {
  private final IMChatAllHistoryFragment fragment;

  SwitchToTabClickListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.listView.setSelection(1);
  }
}
