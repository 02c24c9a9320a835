/*
 * Opens the chat screen for the outing's default group when its entry is clicked. The extras carry
 * the group's IM name, its own id, a fixed display name and the outing id. The outing and its
 * default group must both exist.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;

import com.bellenix.app.R;
import com.bellenix.app.activity.IMChatActivity;

/**
 * 点击"全员群聊"时的事件监听.
 */
class AllGroupChatClickListener implements View.OnClickListener {
  private final IMChatAllHistoryFragment fragment;

  AllGroupChatClickListener(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.activity, IMChatActivity.class);
    // Value 2 is the chat type this package sends for every group conversation it opens.
    intent.putExtra("chatType", 2);
    intent.putExtra("groupId", fragment.huodong.getOuting().getDefaultGroup().imGroup.name);
    intent.putExtra("bmsGroupId", fragment.huodong.getOuting().getDefaultGroup().getId());
    intent.putExtra("groupName", "全员群组");
    intent.putExtra("outingId", fragment.huodong.getOuting().getId());
    fragment.startActivity(intent);
    fragment.activity.overridePendingTransition(R.anim.slide_in_from_left, 0);
  }
}
