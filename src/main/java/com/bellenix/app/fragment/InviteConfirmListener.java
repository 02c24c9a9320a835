/*
 * Confirms the friend invite dialog. Each selected friend id is added as an invitee on the cached
 * outing, which is then sent to the server. With no selection nothing is sent, and the dialog is
 * closed either way.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

import java.lang.reflect.Field;

class InviteConfirmListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    InviteConfirmListener(FragmentInHuodongDetail owner) {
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

        // getSelectedFriendIds is called again for the loop, so both calls must return the same
        // selection for the count check to match the ids added.
        if (owner.getSelectedFriendIds().length > 0) {
            Outting updateActivity = (Outting) DataStore.activities
                    .get(owner.huodong.getOuting().getId());
            for (int friendId : owner.getSelectedFriendIds()) {
                updateActivity.addInvitee(friendId);
            }
            // The names argument is null here, unlike the name-based invite; the invitees are
            // carried by the ids just added to the outing.
            MyApplication.getVbtsApiManager().outingInvite(
                    owner.handler, 24676, updateActivity, null, true,
                    "我加入了你也来吧", false);
        }
        dialog.dismiss();

    }
}
