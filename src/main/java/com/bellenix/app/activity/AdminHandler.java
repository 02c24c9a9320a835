/*
 * Reports the results of role-change requests for the member detail popup with short toasts.
 * Message what 1 is an admin assignment and what 2 is a revocation. arg1 carries the result code,
 * and 0 means success. When an assignment fails, the member's role in the Outting carried in
 * msg.obj is set back to 1. This undoes the role 2 that ConfirmSetAdminClick stores before it
 * sends the request.
 */
package com.bellenix.app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.huodong.Outting;

class AdminHandler extends Handler {
    final MemberDetailPopupActivity activity;
    
    AdminHandler(MemberDetailPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            if (msg.arg1 == 0) {
                Toast.makeText(activity.context, "设置管理员成功", Toast.LENGTH_SHORT).show();
                // The button update is handed to the UI thread only while the popup still has a
                // context.
                if (activity.context != null) {
                    activity.runOnUiThread(new AdminBackgroundRunnable(this));
                }
            }
            else {
                Toast.makeText(activity.context, "设置管理员失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
                ((Outting) msg.obj).people.setMemberRole(activity.uid, 1);
            }
            break;
        }

        case 2:
            if (msg.arg1 == 0) {
                Toast.makeText(activity.context, "取消管理员成功", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(activity.context, "取消管理员失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
