/*
 * Behaves like EmptyDialogListener. The click changes no state, and the dialog's own handling of
 * the button still applies.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

/**
 * 不做任何事情的对话框事件监听
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {
  private final IMChatAllHistoryFragment fragment;

  NoOpDialogListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
