package com.bellenix.app.fragment;

import com.bellenix.app.noneui.group.BmsGroup;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.Comparator;

/**
 * 按照一个会话(对话)的最后一条消息的时间来排序, 最新的在前
 */
class ConversationTimeComparator implements Comparator<EMConversation> {
  private final IMChatAllHistoryFragment fragment;

  ConversationTimeComparator(IMChatAllHistoryFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Newest first: the result is 1 when c2's last message is later. For example, c1 at 100 and c2
   * at 200 gives 1, so c2 comes first. A conversation without messages sorts after one that has
   * them; of two without messages, the newer group comes first.
   */
  public int compareLastMessage(EMConversation c1, EMConversation c2) {
    EMMessage msg2 = c2.getLastMessage();
    EMMessage msg1 = c1.getLastMessage();
    if (msg1 == null && msg2 == null)
      return Integer.compare(groupId(c2), groupId(c1));
    return msg2 != null ? (msg1 != null ? (msg2.getMsgTime() == msg1.getMsgTime() ? 0 : (msg2.getMsgTime() > msg1.getMsgTime() ? 1 : -1))
        : 1)
        : -1;
  }

  /** The outing's group id of the conversation, 0 if it is not one of the outing's groups. */
  private int groupId(EMConversation c) {
    BmsGroup group = fragment.huodong != null && fragment.huodong.getProfile() != null
        ? fragment.huodong.getProfile().findGroupByTitle(c.getUserName()) : null;
    return group != null ? group.getId() : 0;
  }

  @Override
  public int compare(EMConversation lhs, EMConversation rhs) {
    return compareLastMessage(lhs, rhs);
  }
}
