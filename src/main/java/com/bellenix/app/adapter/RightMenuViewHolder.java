/*
 * Holds one notice row's views and the message currently bound to it, so a recycled row can be
 * refilled without new view lookups.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.noneui.notice.BMSShortData;

class RightMenuViewHolder {
	BMSShortData item;

	TextView title;
	TextView desc;
	ImageView priority;
	ImageView readStatus;

	final RightMenuAdapter adapter;

	RightMenuViewHolder(RightMenuAdapter a) {
		super();
		adapter = a;
	}
}
