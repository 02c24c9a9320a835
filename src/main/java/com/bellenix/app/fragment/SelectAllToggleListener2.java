/*
 * Each click alternates between selectAll and invertSelection on the fragment's member adapter. It
 * also relabels the clicked button, which it looks up through which.
 */
package com.bellenix.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 绑定在全选按钮上, 每次点击时交替全选 / 取消全选, 并且不关闭对话框.
 */
class SelectAllToggleListener2 implements DialogInterface.OnClickListener {
  private final IMChatAllHistoryFragment fragment;
  /**
   * true means the next click selects all. It starts true, so the first click selects all and
   * changes the label.
   */
  private boolean allSelected;

  SelectAllToggleListener2(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
    allSelected = true;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // A reflection failure is only printed, and in that case the dialog closes as usual after the
    // click.
    try {
      // 此处设置使对话框不关闭
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      field.set(dialog, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The flag and the button label change together, so each click undoes the label change of the
    // one before.
    if (allSelected) {
      allSelected = false;
      fragment.groupMemberAdapter.selectAll(); // 全选
      ((AlertDialog) dialog).getButton(which).setText("反选");
    } else {
      allSelected = true;
      fragment.groupMemberAdapter.invertSelection(); // 取消全选
      ((AlertDialog) dialog).getButton(which).setText("全选");
    }
  }
}
