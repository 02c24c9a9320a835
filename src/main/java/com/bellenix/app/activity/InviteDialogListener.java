/*
 * Sends a real-time voice invite to the activity's target when the dialog button is pressed. It
 * then dismisses the dialog, frees the adapter's placeholder bitmap and closes the popup.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

import java.lang.reflect.Field;

class InviteDialogListener implements DialogInterface.OnClickListener {
    final RtvActivity activity;
    final MemberListAdapter2 adapter;

    InviteDialogListener(RtvActivity activity, MemberListAdapter2 adapter) {
        this.activity = activity;
        this.adapter = adapter;

      }

    @Override
    public void onClick(DialogInterface dialog, int i) {
      // force the dialog's internal showing flag so that dismiss() below closes it
      try
      {
        // The field is looked up on the dialog's superclass. If it is absent, the exception is
        // only printed and the invite still goes out.
        Field field = dialog.getClass().getSuperclass()
            .getDeclaredField("mShowing");
        field.setAccessible(true);
        field.set(dialog, true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    	MyApplication.getVbtsApiManager().RtvInvite(activity.handler, 24659, activity.targetId, true, "邀请你进入实时语音");
        dialog.dismiss();
        // After this, the adapter passes a null placeholder to ImageLoadTask for any row it binds.
        adapter.headBitmap.recycle();
        adapter.headBitmap=null;
        
        activity.dismissPopup();
    }
  }
