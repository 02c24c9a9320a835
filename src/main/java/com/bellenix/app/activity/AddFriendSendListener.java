/*
 * Handles the send button on the add-friend screen. It reads the typed note and uses a fixed
 * default message when the note is empty. It then asks the API manager to send the request, with
 * replies going to the activity's handler, and shows a progress dialog.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class AddFriendSendListener implements View.OnClickListener {

    final AddPengyouActivity activity;
    final EditText input;
    final UserProfile contact;

    AddFriendSendListener(AddPengyouActivity activity, EditText input, UserProfile contact) {
        this.activity = activity;
        this.input = input;
        this.contact = contact;

    }

    public void onClick(View v) {
        String text = input.getText().toString();
        if (text == null || text.equals("")) {
            text = "请求加您为好友";
        }

        MyApplication.getVbtsApiManager().addFriend(activity.handler,
                24582, contact, true, text, false);

        // The progress dialog is created once and kept on the activity, so later taps reuse it and
        // only reset its message.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
        }
        activity.progressDialog.setMessage("正在发送...");
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();
    }
}
