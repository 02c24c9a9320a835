/*
 * Caches one huodong row's views: the cover, the text fields, the three updated badges and the
 * three tappable areas that get click listeners. It is built once per inflated row and stored as
 * the row's tag.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HuodongListHolder {
	final HuodongListAdapter adapter;
	
	ImageView coverImage;
	TextView nameText;
	TextView statusText;
	ImageView newIcon;
	TextView timeText;
	TextView periodText;
	TextView timeSplitText;
	TextView locationText;
	TextView noticeText;
	
	ImageView imUpdatedIcon;
	ImageView membersUpdatedIcon;
	ImageView tasksUpdatedIcon;
	
	RelativeLayout imLayout;
	RelativeLayout membersLayout;
	RelativeLayout tasksLayout;
	
	HuodongListHolder(HuodongListAdapter adapter) {
		this.adapter = adapter;
	}
	
}
