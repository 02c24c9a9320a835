/*
 * Holds one choose-dialog row's name and icon views; it is stored as the row's tag.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChooseDialogHolder {
	final ChooseDialogAdapter adapter;

	TextView name;
	ImageView icon;

	ChooseDialogHolder(ChooseDialogAdapter adapter) {
		this.adapter = adapter;
	}
}
