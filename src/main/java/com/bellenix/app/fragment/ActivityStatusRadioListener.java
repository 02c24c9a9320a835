/*
 * Applies the start or end choice from the activity-status dialog. It forces the dialog closed and
 * reads the cached Outting for the shown activity. Status becomes 3 when the start radio is
 * checked or 4 when the end radio is checked, and the change is sent to the server with a matching
 * message.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

import java.lang.reflect.Field;

class ActivityStatusRadioListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;
    final RadioButton startRadio;
    final RadioButton endRadio;

    ActivityStatusRadioListener(FragmentInHuodongDetail owner,
            RadioButton startRadio, RadioButton endRadio) {
        this.owner = owner;
        this.startRadio = startRadio;
        this.endRadio = endRadio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框关闭
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();

        // msg stays null when neither radio is checked, and a null msg skips the update call, so
        // no request is sent.
        String msg = null;
        Outting updateActivity = (Outting) DataStore.activities
                .get(owner.huodong.getOuting().getId());
        // The old status is recorded before setStatus changes the shared cached object in place.
        // It is recorded even when no radio is checked.
        owner.pendingStatus = updateActivity.getStatus();
        if (startRadio.isChecked()) {
            msg = "活动开始了";
            updateActivity.setStatus(3);
        } else if (endRadio.isChecked()) {
            msg = "活动结束了，谢谢大家";
            updateActivity.setStatus(4);
        }

        if (msg != null) {
            // The same cached Outting that was just mutated is sent, so the local copy already
            // shows the new status.
            MyApplication.getVbtsApiManager()
                    .outingUpdate(owner.handler, 24726, updateActivity, true,
                            msg, false);
        }
    }

}
