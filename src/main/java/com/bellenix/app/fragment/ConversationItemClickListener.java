/*
 * Opens a chat from the conversation list. The clicked conversation's user name is compared with
 * the IM name of each of the outing's groups. A match opens that group's chat, and no match opens
 * a one-to-one chat with that name. A name equal to the current user's own IM id shows a toast
 * instead.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.bellenix.app.R;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;

/**
 * 点击会话列表中的项目时的事件监听
 */
class ConversationItemClickListener implements AdapterView.OnItemClickListener {
  private final IMChatAllHistoryFragment fragment;

  ConversationItemClickListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    // List positions are one ahead of adapter indexes, so row 1 reads adapter item 0.
    final String name = ((EMConversation) fragment.historyAdapter.getItem(position - 1)).getUserName();
    // The user's own IM name has the form u+<id>, so user 42 gives "u+42".
    String selfuid = String.format("u+%d", DataStore.getCurrentUserId());
    if (name.equals(selfuid)) {
      Toast.makeText(fragment.activity, "不能和自己聊天", Toast.LENGTH_SHORT).show();
    } else {
      // 进入聊天页面
      Intent intent = new Intent(fragment.activity, IMChatActivity.class);

      // The group iterator is reset first so the walk starts at the first group. After a full pass
      // with no match, nextGroup has returned null, so group is null and the single-chat branch
      // runs.
      fragment.huodong.getOuting().resetGroupLoop();
      BmsGroup group = null;
      while ((group = fragment.huodong.getOuting().nextGroup()) != null) {
        if (name.equals(group.imGroup.name)) {
          break;
        }
      }
      if (group != null) {
        intent.putExtra("chatType", 2);
        intent.putExtra("groupId", group.imGroup.name);
        intent.putExtra("bmsGroupId", group.getId());
        intent.putExtra("groupName", group.name);
      } else {
        // it is single chat
        intent.putExtra("userId", name);
      }
      intent.putExtra("outingId", fragment.huodong.getOuting().getId());
      fragment.startActivity(intent);
      fragment.activity.overridePendingTransition(R.anim.slide_in_from_left, 0);
    }
  }
}
