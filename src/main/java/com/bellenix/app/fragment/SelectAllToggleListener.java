/*
 * Toggles the select-all button of the friend picker dialog between selecting all friends and
 * inverting the selection, relabelling the button each time. It sets mShowing to false first, so
 * the button press leaves the dialog open.
 */
package com.bellenix.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

// toggle select all
class SelectAllToggleListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;
    /**
     * While true, the next press selects all; the flag starts true and flips on every press.
     */
    boolean selected;

    SelectAllToggleListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
        this.selected = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: the first press calls selectAll and sets the label to 反选, the second calls
        // invertSelection and sets 全选, and the third selects all again.
        if (selected) {
            selected = false;
            owner.friendAdapter.selectAll();
            ((AlertDialog) dialog).getButton(which).setText("反选");
        } else {
            selected = true;
            owner.friendAdapter.invertSelection();
            ((AlertDialog) dialog).getButton(which).setText("全选");
        }
    }

}
