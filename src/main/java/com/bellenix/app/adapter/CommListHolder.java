/*
 * Caches one CommListAdapter row's views; it is created once per inflated row and kept as that
 * row's tag for recycling.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CommListHolder {
	final CommListAdapter adapter;

	TextView dateView;
	TextView fromView;
	TextView contentView;
	ImageView statusIcon;
	View rootView;

	CommListHolder(CommListAdapter adapter) {
		this.adapter = adapter;
	}

}
