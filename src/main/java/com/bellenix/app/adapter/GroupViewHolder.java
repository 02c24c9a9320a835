package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain view cache; it never fills its own fields, so each stays null until whoever builds the row
 * sets it.
 */
class GroupViewHolder {
	final MemberListAdapter adapter;

	GroupViewHolder(MemberListAdapter a) {
		super();
		this.adapter = a;
	}

	ImageView icon;
	TextView title;
	TextView subtitle;
	TextView count;
	RelativeLayout footer;
	RelativeLayout header;
	ImageView check;
	TextView note;
	TextView hint;
	TextView badge;
	ImageView avatar;
	ImageView arrow;

	LinearLayout container;
	RelativeLayout actions;
}
