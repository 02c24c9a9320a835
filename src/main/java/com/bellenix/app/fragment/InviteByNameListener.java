/*
 * Confirms an invite by contact name. It forces the dialog's mShowing flag to true and, if any
 * contact names are selected, sends an invite for the cached outing with those names and a fixed
 * message. The dialog is then dismissed.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

import java.lang.reflect.Field;

class InviteByNameListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    InviteByNameListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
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

        // An empty selection sends nothing, but the dialog is still dismissed below.
        if (owner.getSelectedContactNames().length() > 0) {

            // The outing comes from DataStore by the shown outing's id, so the cached instance is
            // the one passed to the request.
            Outting updateActivity = (Outting) DataStore.activities
                    .get(owner.huodong.getOuting().getId());
            MyApplication.getVbtsApiManager().outingInvite(
                    owner.handler, 24676, updateActivity,
                    owner.getSelectedContactNames(), true, "我加入了你也来吧",
                    false);
        }
        dialog.dismiss();

    }
}
