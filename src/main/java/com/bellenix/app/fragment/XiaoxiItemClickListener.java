/*
 * Opens the screen that matches the clicked message type. An outing invite goes into the outing or
 * its detail page, a private message into chat, a friend request into the confirm screen, and an
 * invite reply into its outing. Apart from an invite whose outing is missing from the local store,
 * every click then marks the item read in memory and on a background thread, and redraws the list.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bellenix.app.R;
import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.activity.HuodongDetailActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.PengyouConfirmActivity;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.FriendRequestData;
import com.bellenix.app.noneui.notice.InviteOutingMsg;
import com.bellenix.app.noneui.notice.OutingInviteResponseMsg;
import com.bellenix.app.noneui.notice.PrivateChatMsg;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

/**
 * 消息列表中项目的点击事件监听.
 */
class XiaoxiItemClickListener implements AdapterView.OnItemClickListener {
  private final FragmentXiaoxi fragment;

  XiaoxiItemClickListener(FragmentXiaoxi fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    BMSShortData data = (BMSShortData) fragment.messageAdapter.getItem(position);

    // 点击的是一个活动邀请
    if (data instanceof InviteOutingMsg) {
      int activityId = ((InviteOutingMsg) data).getActivityId();
      Outting activity = (Outting) DataStore.activities.get(activityId);

      // With load status 3 the invite opens nothing, yet it still falls through to the read
      // marking below.
      if (data.loadStatus() != 3) {
        if (activity == null) {
          // An invite for an outing missing from the local store returns here, so it is not marked
          // read either.
          return;
        }

        // 检查自己是否已是该活动的参与者.如果是,则进入活动. 否则进入活动的详情页面
        if (activity.people.hasMember(DataStore.getCurrentUserId())) {
          Intent intent = new Intent(fragment.getActivity(), InHuodongTabActivity.class);
          intent.putExtra("huodong_id", activityId);
          fragment.getActivity().startActivity(intent);
          fragment.getActivity().overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

        } else {
          Intent intent = new Intent(fragment.getActivity(), HuodongDetailActivity.class);
          intent.putExtra("invite", true);
          intent.putExtra("outingId", activityId);
          intent.putExtra("invite", true);
          fragment.startActivity(intent);
        }

        // Opening the outing clears its new flag. A positive activity status is reset to 0, and a
        // status of 0 or below is left unchanged.
        if (activity.isNew) {
          activity.isNew = false;
          if (DataStore.getActivityStatus() > 0) {
            DataStore.setActivityStatus(0, true);
          }
        }
      }

      // 点击的是一个私信
    } else if (data instanceof PrivateChatMsg) {
      Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
      intent.putExtra("from_id", data.getUid());
      intent.putExtra("emfrom", data.getFromUser());
      fragment.startActivity(intent);

      // 点击的是一个好友请求
    } else if (data instanceof FriendRequestData) {
      // As with invites, load status 3 blocks opening the confirm screen, but the item is still
      // marked read.
      if (data.loadStatus() != 3) {
        Intent intent = new Intent(fragment.getActivity(), PengyouConfirmActivity.class);
        intent.putExtra("from", data.getUid());
        intent.putExtra("msg", data.getContent());
        intent.putExtra("hx_msg_id", data.getEmMsgId());
        fragment.startActivity(intent);
      }

      // 点击的是一个活动邀请的回复
    } else if (data instanceof OutingInviteResponseMsg) {
      // 进入这个活动
      Intent intent = new Intent(fragment.getActivity(), InHuodongTabActivity.class);
      intent.putExtra("huodong_id", ((OutingInviteResponseMsg) data).getActivityId2());
      fragment.getActivity().startActivity(intent);
    }

    // 标记成阅读过
    data.setStatus(2);
    new Thread(new XiaoxiMarkReadTask(this, data)).start();
    fragment.messageAdapter.notifyDataSetChanged();
  }
}
