/*
 * Holds the views of one share row. ShareItem.holder links an item to these views, so listeners
 * can match a view back to its item.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

class ShareHolder {
	final ShareAdapter adapter;
	TextView nameText;
	ImageView avatar;
	View shareView;
	TextView peopleCountText;
	NumberPicker countPicker;
	TextView moneyText;
	CheckBox checkBox;

	ShareHolder(final ShareAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
