/*
 * The initialized flag records whether the friend list is open. Opening hides the chat list,
 * slides the friend list in from the top, shows the OK icon and changes the name hint. Closing
 * reverses those views and copies the adapter's selection into selectedItems. Only the first
 * selected contact's name goes into the name field. If more than one friend is selected, a toast
 * says only one friend can be messaged for now.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;

/**
 * 切换好友选择列表的显示；收起时读取选中的好友。
 */
class SelectFriendToggleClick implements View.OnClickListener {
    final NewChatActivity activity;
    
    SelectFriendToggleClick(NewChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        if (!activity.initialized) {
            activity.list.setVisibility(View.GONE);
            Animation downAnim = AnimationUtils.loadAnimation(activity.context, R.anim.slide_in_from_top);
            activity.pengyouList.setAnimation(downAnim);
            activity.pengyouList.setVisibility(View.VISIBLE);
            activity.addMsgView.setImageResource(R.drawable.icon_ok);
            activity.nameInput.setHint("选择好友，并点击确认");
            activity.initialized = true;
        }
        else {
            activity.list.setVisibility(View.VISIBLE);
            Animation upAnim = AnimationUtils.loadAnimation(activity.context, R.anim.slide_out_to_top);
            activity.pengyouList.setAnimation(upAnim);
            activity.pengyouList.setVisibility(View.GONE);

            // Clearing the flag before reading the selection makes the next tap reopen the list.
            activity.initialized = false;
            activity.selectedItems = activity.friendAdapter.getSelected();

            if (activity.selectedItems.size() > 1) {
                Toast.makeText(activity.context, "抱歉，暂时只能私信一位好友", Toast.LENGTH_SHORT).show();
            }
            if (activity.selectedItems.size() > 0) {
                // load name.
                String name = ((ContactItem) activity.selectedItems.get(0)).getName();
                activity.nameInput.setText(name);
            }
        }
    }
}
