/*
 * Handles a click on a reminder in the right-hand list. The row's unread mark is hidden, and the
 * item is marked read both in memory and on a background thread. A task reminder then opens the
 * detail screen for its task type, and a group reminder opens that group's chat. Activities are
 * started from the application object, not from an activity.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bellenix.app.R;
import com.bellenix.app.activity.IMChatActivity;
import com.bellenix.app.activity.TaskDetailBillActivity;
import com.bellenix.app.activity.TaskDetailCheckListActivity;
import com.bellenix.app.activity.TaskDetailCheckinActivity;
import com.bellenix.app.activity.TaskDetailCommonActivity;
import com.bellenix.app.activity.TaskDetailVoteActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.GroupNoticeMsg;
import com.bellenix.app.noneui.notice.TaskNoticeMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

/**
 * 主界面右侧的提醒列表项点击事件监听
 */
class RightMenuItemClickListener implements AdapterView.OnItemClickListener {
  private final FragmentRightMenu menu;

  RightMenuItemClickListener(FragmentRightMenu menu) {
    this.menu = menu;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row layout must contain a readstatus view for this cast and call to work.
    ImageView unread = (ImageView) view.findViewById(R.id.readstatus);
    unread.setVisibility(View.INVISIBLE);
    BMSShortData data = (BMSShortData) menu.noticeAdapter.getItem(position);
    // The stored update runs on its own thread while setStatus changes the in-memory item at once,
    // so the two may finish in either order.
    new Thread(new RightMenuMarkReadTask(this, data)).start();
    data.setStatus(2);

    if (data instanceof TaskNoticeMessage) {
      Intent intent = null;
      TaskNoticeMessage tm = (TaskNoticeMessage) data;
      // A switch on a String compares with equals, so the task type must not be null. An unknown
      // type is logged and opens nothing.
      switch (tm.getTaskType()) {
        case "bill":
          intent = new Intent(MyApplication.getInstance(), TaskDetailBillActivity.class);
          break;
        case "checkin":
          intent = new Intent(MyApplication.getInstance(), TaskDetailCheckinActivity.class);
          break;
        case "vote":
          intent = new Intent(MyApplication.getInstance(), TaskDetailVoteActivity.class);
          break;
        case "checklist":
          intent = new Intent(MyApplication.getInstance(), TaskDetailCheckListActivity.class);
          break;
        case "base":
          intent = new Intent(MyApplication.getInstance(), TaskDetailCommonActivity.class);
          break;
        default:
          Logger.log(Logger.levelWarn, "NotifiyListAdapter", String.format(
                  "unsupported task type %s!", tm.getTaskType()));
          break;
      }

      if (intent != null) {
        intent.putExtra("INTENT_PARAM_TASKID", tm.getTaskId());
        intent.putExtra("INTENT_PARAM_HDID", tm.getActivityId());
        // The new-task flag is required because startActivity is called on the application, not on
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
      }

    } else if (data instanceof GroupNoticeMsg) {
      GroupNoticeMsg notice = (GroupNoticeMsg) data;
      // The reminder opens nothing unless its outing is in the local store and the group id is
      // found in that outing. No message is shown otherwise.
      Outting activity = (Outting) DataStore.activities.get(notice.getActivityId());
      if (activity != null) {
        BmsGroup bgroup = activity.getGroup(notice.getGroupId());
        if (bgroup != null) {
          // These are the same extras the other group-chat intents use: chat type 2, the IM group
          // name, the group id, the display name and the outing id.
          Intent intent = new Intent(MyApplication.getInstance(), IMChatActivity.class);
          intent.putExtra("chatType", 2);
          intent.putExtra("groupId", bgroup.imGroup.name);
          intent.putExtra("bmsGroupId", bgroup.getId());
          intent.putExtra("groupName", bgroup.name);
          intent.putExtra("outingId", activity.getId());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MyApplication.getInstance().startActivity(intent);
        }
      }
    }
  }
}
