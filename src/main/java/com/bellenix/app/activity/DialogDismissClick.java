/*
 * Dialog button listener that forces the dialog closed, frees the adapter's cached head bitmap and
 * refreshes the RTV screen state.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DialogDismissClick implements DialogInterface.OnClickListener {
    final RtvActivity activity;
    final MemberListAdapter2 imageHolder;
    
    DialogDismissClick(RtvActivity activity, MemberListAdapter2 imageHolder) {
        this.activity = activity;
        this.imageHolder = imageHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 通过反射将mShowing置为true，使dismiss生效
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        }
        catch(Exception e) {
            // A failed reflection lookup is only logged, and dismiss still runs after it.
            e.printStackTrace();
        }
        dialog.dismiss();
        // headBitmap must be non-null here. It is cleared after recycling so this reference no
        // longer points at a recycled bitmap.
        imageHolder.headBitmap.recycle();
        imageHolder.headBitmap = null;
        activity.refreshState();
    }
}
