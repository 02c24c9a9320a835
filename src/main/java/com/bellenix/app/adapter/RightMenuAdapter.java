/*
 * Lists notice messages. Each row shows the title and a "name:content" line, plus a read marker
 * when loadStatus is 1. Task notices whose task DataStore can find also show a priority badge.
 * setItems swaps in the caller's list and refreshes. getView binds each row through a
 * RightMenuViewHolder, reusing the holder of a recycled row.
 */
package com.bellenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.TaskNoticeMessage;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.CommonTask;

import java.util.ArrayList;

public class RightMenuAdapter extends BaseAdapter {

	/**
	 * After setItems this is the caller's own list, not a copy, so later changes to it appear on
	 * the next refresh.
	 */
	private ArrayList contacts = new ArrayList();
	private Context context;

	public RightMenuAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList messages) {
		this.contacts = messages;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RightMenuViewHolder holder;
		// Every element must be a BMSShortData, or this cast throws ClassCastException.
		BMSShortData item = (BMSShortData) getItem(position);

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_rightmenu_list, parent, false);

			holder = new RightMenuViewHolder(this);
			holder.title = (TextView) view.findViewById(R.id.tasktitle);
			holder.desc = (TextView) view.findViewById(R.id.taskdesc);
			holder.priority = (ImageView) view.findViewById(R.id.taskpriority);
			holder.readStatus = (ImageView) view.findViewById(R.id.readstatus);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RightMenuViewHolder) view.getTag();
		}
		// Records which message this row now shows.
		holder.item = item;
		view.setTag(holder);

		holder.title.setText(item.getTitle());

		// Uses the display name of a friend found by the message's uid if there is one. Otherwise
		// it falls back to the user name carried in the message.
		UserProfile user = (UserProfile) DataStore.friends.get(item.getUid());
		if (user != null)
			holder.desc.setText(user.resolveDisplayName() + ":"
					+ item.getContent());
		else
			holder.desc.setText(item.getUserName() + ":" + item.getContent());

		// The badge is hidden first so a recycled row never keeps an old badge. It reappears only
		// for a task notice whose task is found.
		holder.priority.setVisibility(View.INVISIBLE);
		if (item instanceof TaskNoticeMessage) {
			CommonTask task = (CommonTask) DataStore.getActivityItem(
					((TaskNoticeMessage) item).getActivityId(),
					((TaskNoticeMessage) item).getTaskId());
			if (task != null) {
				holder.priority.setVisibility(View.VISIBLE);
				// Priority 1 maps to priority_2 and priority 2 maps to priority_1. Priority 0 and
				// any other value use priority_3.
				switch (task.priority) {
				case 0:
					holder.priority.setBackground(context.getResources()
							.getDrawable(R.drawable.priority_3));
					holder.priority.setBackground(context.getResources()
							.getDrawable(R.drawable.priority_3));
					break;
				case 1:
					holder.priority.setBackground(context.getResources()
							.getDrawable(R.drawable.priority_2));
					break;
				case 2:
					holder.priority.setBackground(context.getResources()
							.getDrawable(R.drawable.priority_1));
					break;
				default:
					holder.priority.setBackground(context.getResources()
							.getDrawable(R.drawable.priority_3));
					break;
				}
			}
		}

		// 阅读情况
		if (item.loadStatus() == 1)
			holder.readStatus.setVisibility(View.VISIBLE);
		else
			holder.readStatus.setVisibility(View.INVISIBLE);

		return view;
	}
}
