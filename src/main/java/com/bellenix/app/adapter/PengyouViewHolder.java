/*
 * Holds one contact row's child views, looked up once when PengyouListAdapter inflates the row and
 * reused when the row is recycled.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PengyouViewHolder {
	ImageView indexPic;
	TextView indexText;
	ImageView head;
	TextView name;
	TextView desc;
	ImageView msg;
	ImageView help;

	RelativeLayout msgContainer;
	RelativeLayout helpContainer;

	final PengyouListAdapter adapter;

	PengyouViewHolder(PengyouListAdapter a) {
		super();
		adapter = a;
	}
}
