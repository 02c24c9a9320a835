/*
 * Shows a list of tasks. Each row has a type icon, a title, an optional description, and either a
 * status label or a priority icon. It also has a read marker, shown for tasks pending a decision
 * or changed, and a time line that depends on the task type. setTasks copies the given tasks into
 * the adapter's own list and refreshes. getView builds a new row and a new TaskViewHolder on every
 * call and never reuses convertView.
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
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	/**
	 * The adapter's own list: setTasks copies elements into it, so later changes to the caller's
	 * list do not appear here.
	 */
	private ArrayList tasks = new ArrayList();
	private Context context;

	public TaskListAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		tasks.clear();
		notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	public void setTasks(final List taskList) {
		tasks.clear();
		// A null taskList throws NullPointerException after the list has already been cleared.
		tasks.addAll(taskList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element must be a CommonTask, or this cast throws ClassCastException.
		CommonTask item = (CommonTask) getItem(position);
		TaskViewHolder holder = new TaskViewHolder(this);

		// A new row is inflated on every call, so views set to GONE below never carry over to
		// another task.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.adapter_task_list, parent, false);

		holder.title = (TextView) convertView.findViewById(R.id.tasktitle);
		holder.desc = (TextView) convertView.findViewById(R.id.taskdesc);
		holder.priority = (ImageView) convertView
				.findViewById(R.id.taskpriority);
		holder.readStatus = (ImageView) convertView
				.findViewById(R.id.readstatus);
		holder.status = (TextView) convertView.findViewById(R.id.taskstatus);
		holder.fromTo = (TextView) convertView.findViewById(R.id.taskfromto);
		holder.typeIcon = (ImageView) convertView
				.findViewById(R.id.tasktypeicon);
		convertView.setTag(holder);

		// 根据任务类型设置 ICON

		switch (item.taskType) {
		// Task types 0 to 4 each get their own icon; any other type keeps the image from the
		// layout.
		case 0:
			holder.typeIcon.setImageResource(R.drawable.remindertask);
			break;
		case 1:
			holder.typeIcon.setImageResource(R.drawable.checkintask);
			break;
		case 2:
			holder.typeIcon.setImageResource(R.drawable.votetask);
			break;
		case 3:
			holder.typeIcon.setImageResource(R.drawable.billtask);
			break;
		case 4:
			holder.typeIcon.setImageResource(R.drawable.checklisttask);
			break;
		}

		// 确定任务名称;
		holder.title.setText(item.title);
		// A null or empty description hides the description line instead of showing blank text.
		if (item.description == null || item.description.length() == 0) {
			holder.desc.setVisibility(View.GONE);
		} else
			holder.desc.setText(item.description);

		// 根据任务当前状态设置优先级/任务状态
		switch (item.refreshStatus()) {
		// Status 1 or 2 shows a text label in place of the priority icon. Any other status shows
		// the priority icon, high for 2, medium for 1 and low for 0.
		case 1: // 结束
			holder.status.setVisibility(View.VISIBLE);
			holder.priority.setVisibility(View.GONE);
			holder.status.setText("结束");
			break;
		case 2: // 草稿
			holder.status.setVisibility(View.VISIBLE);
			holder.priority.setVisibility(View.GONE);
			holder.status.setText("草稿");
			break;
		default: // 正常
			holder.status.setVisibility(View.GONE);
			holder.priority.setVisibility(View.VISIBLE);
			switch (item.priority) {
			case 2:
				holder.priority
						.setImageResource(R.drawable.priorityhigh);
				break;
			case 1:
				holder.priority
						.setImageResource(R.drawable.prioritymedium);
				break;
			case 0:
				holder.priority
						.setImageResource(R.drawable.prioritylow);
				break;
			}
			break;
		}

		// 阅读状态: 表决, 修改后is_changed
		if (item.isPendingDecision() || item.isChanged())
			holder.readStatus.setVisibility(View.VISIBLE);
		else
			holder.readStatus.setVisibility(View.GONE);

		// Type 0 shows the start time, types 1 and 4 show the due time, type 2 shows a
		// start-to-due range and type 3 shows nothing. If the needed date is missing the text
		// stays empty.
		String fromTo = "";
		switch (item.taskType) {
		case 0:
			if (item.startDate != null)
				fromTo = String.format("触发时间："
						+ "%s  %s", item.startDate.format3339(true),
						AppUtils.formatTime(item.startDate));
			break;
		case 1:
			if (item.dueDate != null)
				fromTo = String.format("截止时间： %s  %s",
						item.dueDate.format3339(true),
						AppUtils.formatTime(item.dueDate));
			break;
		case 2:
			// For type 2, either date on its own is enough to build the line; a missing date's day
			// part prints as empty text.
			if (item.startDate != null || item.dueDate != null)
				fromTo = String.format("有效期： %s %s ~ %s %s",
						item.startDate != null ? item.startDate
								.format3339(true)
								: "",
						AppUtils.formatTime(item.startDate),
						item.dueDate != null ? item.dueDate.format3339(true)
								: "", AppUtils.formatTime(item.dueDate));
			break;
		case 3:
			fromTo = "";
			break;
		case 4:
			if (item.dueDate != null)
				fromTo = String.format("截止： %s  %s",
						item.dueDate.format3339(true),
						AppUtils.formatTime(item.dueDate));
			break;
		}

		// An empty time line is hidden rather than shown blank.
		if (fromTo.length() == 0)
			holder.fromTo.setVisibility(View.GONE);
		else
			holder.fromTo.setText(fromTo);

		return convertView;
	}
}
