/*
 * Closes the location dialog, forcing the superclass mShowing flag to true first so dismiss takes
 * effect, then hides the soft keyboard.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.util.AppUtils;

import java.lang.reflect.Field;

class LocationDialogDismissListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    LocationDialogDismissListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A failed field lookup is only printed, and dismiss still runs.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框关闭
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        // The keyboard is hidden only while the fragment still has an activity; with none, this
        // step is skipped.
        if (owner.activity != null) {
            AppUtils.hideSoftInput(owner.activity);
        }
    }
}
