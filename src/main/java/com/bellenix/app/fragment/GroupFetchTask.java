package com.bellenix.app.fragment;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

/**
 * 从环信服务器获取新创建的群组, 并在界面线程上提示创建结果
 */
class GroupFetchTask implements Runnable {
  final private BmsGroup group;

  GroupFetchTask(IMChatAllHistoryFragment fragment, BmsGroup group) {
    this.fragment = fragment;
    this.group = group;
  }

  @Override
  public void run() {

    try {
      // This fetches the newly created group from the Easemob server, so group.imGroup.name
      // must already be set. Any exception leads to the failure toast. The connection state is
      // only logged.
      EMGroupManager.getInstance().getGroupFromServer(group.imGroup.name);
      // Nothing is posted if the activity is already gone.
      if (fragment.activity != null)
        fragment.activity.runOnUiThread(new CreateGroupSuccessRunnable(this));
    } catch (Exception e) {
      if (EMChatManager.getInstance().isConnected()) {
        Logger.log(Logger.levelDebug, "API/ActivityCreate", String.format("the connection to HX server is ok"));
      } else {
        Logger.log(Logger.levelWarn, "API/IMChatAllHistoryFragment", "the connection to HX server is NOK!!!");
      }
      if (fragment.activity != null)
        fragment.activity.runOnUiThread(new CreateGroupExceptionRunnable(this, e));
    }
  }

  /**
   * The result runnables read this field.
   */
  final IMChatAllHistoryFragment fragment;
}
