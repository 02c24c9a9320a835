/*
 * Dialog button handler for LoginRegActivity that returns to the startup flow with false and then
 * closes the dialog.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ForceShowDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final LoginRegActivity activity;

    ForceShowDialogClickListener(final LoginRegActivity loginRegActivity) {
        activity = loginRegActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The field is looked up on the dialog's direct superclass; if it is not there the
            // exception is printed and the handler still carries on.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss()能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.returnToStartup(false);
        dialog.dismiss();
    }
}
