/*
 * Resolves the recipient from the name field and sends non-empty text through the chat adapter,
 * creating the adapter on first use. For a new adapter, the send flag is true unless the profile's
 * object id names a known group. If setup fails, a toast asks the user to confirm the friend while
 * the list is open. Otherwise the toast reports the unknown name and the screen closes. The soft
 * keyboard is hidden at the end, even when the text is empty.
 */
package com.bellenix.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.AppUtils;

/**
 * 发送聊天消息。
 */
class SendMessageClick implements View.OnClickListener {
    final NewChatActivity activity;
    
    SendMessageClick(NewChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        String content = activity.editContent.getText().toString();
        String name = activity.nameInput.getText().toString();
        activity.selectedUser = activity.findProfileByName(name);
        if (!TextUtils.isEmpty(content)) {
            if (activity.chatAdapter == null) {
                if (activity.setupChatAdapter()) {
                    if (DataStore.groups.get(activity.selectedUser.getObjId()) == null) {
                        activity.chatAdapter.send(content, true);
                    }
                    else {
                        activity.chatAdapter.send(content, false);
                    }
                    activity.editContent.setText("");
                    activity.scrollToBottom();
                }
                else {
                    if (activity.initialized) { // 未选中好友，无sender
                        Toast.makeText(activity.getApplicationContext(), "请先确认选择的好友", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(activity.getApplicationContext(), "不认识的好友:" + name + "，无法发送", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                }
            }
            else {
                // chatAdapter已存在
                activity.chatAdapter.send(content, false);
                // Once an adapter exists, messages in this branch send with false and skip the
                // group lookup.
                activity.editContent.setText("");
                activity.scrollToBottom();
            }
        }
        AppUtils.hideSoftInput(activity);
    }
}
