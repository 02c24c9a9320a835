/*
 * Holds the views of one bill row and the BillAdapter that inflated it.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BillHolder {

	final BillAdapter adapter;
	ImageView avatar;
	TextView nameText;
	ImageView typeIcon;
	TextView dateText;
	TextView amountText;
	TextView descText;

	BillHolder(final BillAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
