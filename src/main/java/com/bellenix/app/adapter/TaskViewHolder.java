/*
 * Holds one task row's child views. TaskListAdapter creates a fresh one for every row it builds.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

 class TaskViewHolder {
	ImageView typeIcon;
	TextView title;
	ImageView priority;
	TextView desc;
	ImageView readStatus;
	TextView status;
	TextView fromTo;

	final TaskListAdapter adapter;

	TaskViewHolder(TaskListAdapter a) {
		super();
		adapter=a;
	}
}
