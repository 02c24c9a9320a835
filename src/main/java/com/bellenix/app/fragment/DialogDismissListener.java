/*
 * Pairs with the listeners that clear mShowing. The flag is set back to true first, because
 * dismiss otherwise sees the dialog as hidden and does nothing.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 把对话框重新标记为显示中, 然后关闭它, 使之前被设置为不关闭的对话框能够真正关闭
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
  private final IMChatAllHistoryFragment fragment;

  DialogDismissListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // A reflection failure is only printed, and dismiss is still called.
    try {
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      field.set(dialog, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    dialog.dismiss();
  }
}
