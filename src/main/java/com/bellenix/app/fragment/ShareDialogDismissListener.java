/*
 * Closes the share dialog on button press. It sets the superclass mShowing field to true first,
 * because Dialog.dismiss does nothing while that flag is false.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ShareDialogDismissListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    ShareDialogDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // If the dialog's direct superclass lacks mShowing, the exception is only printed and
            // dismiss still runs.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框关闭
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
