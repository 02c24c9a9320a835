/*
 * Hides the fragment's soft keyboard on every touch of the list. It returns false so the list
 * still receives the event for scrolling and clicks.
 */
package com.bellenix.app.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 列表的触摸事件监听: 触摸时隐藏软键盘, 不消费事件
 */
class ListTouchListener implements View.OnTouchListener {
  private final IMChatAllHistoryFragment fragment;

  ListTouchListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    fragment.hideSoftKeyboard();
    return false;
  }
}
