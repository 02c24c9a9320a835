/*
 * Holds the views of one assignee row and the BilleeAdapter that inflated it.
 */
package com.bellenix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BilleeHolder {

	final BilleeAdapter adapter;
	ImageView avatar;
	TextView nameText;
	TextView balanceText;
	TextView costText;
	TextView collectText;
	TextView owedText;
	TextView payText;

	BilleeHolder(final BilleeAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
