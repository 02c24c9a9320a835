/*
 * Handles the reply to a confirm request for PengyouConfirmActivity. For what 1, a nonzero arg1 is
 * an error code. The handler shows a long toast with the error text, marks the profile as not
 * logged in and closes the activity. A success reply is silent.
 */
package com.bellenix.app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bellenix.app.noneui.VBTSAPI.HttpApi;

class ConfirmHandler extends Handler {
    final PengyouConfirmActivity activity;
    
    ConfirmHandler(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (msg.arg1 != 0) {
                Toast.makeText(activity.getApplicationContext(), "确认失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_LONG)
                        .show();
                activity.profile.setLoggedIn(false, true);
                activity.finish();
            }
            break;
        }
    }
}
