/*
 * Holds the views of one member row: icons, texts and containers, plus a reference to its
 * MemberListAdapter. The constructor sets only that reference, so every view field stays null
 * until assigned elsewhere.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupViewHolder {
	final MemberListAdapter adapter;

	GroupViewHolder(MemberListAdapter a) {
		super();
		this.adapter = a;
	}

	ImageView taskIcon;
	TextView nameText;
	TextView roleText;
	TextView phoneText;
	RelativeLayout phoneContainer;
	RelativeLayout msgContainer;
	ImageView phoneIcon;
	TextView msgText;
	TextView taskText;
	TextView moreText;
	ImageView msgIcon;
	ImageView headIcon;

	LinearLayout buttonContainer;
	RelativeLayout taskContainer;
}
