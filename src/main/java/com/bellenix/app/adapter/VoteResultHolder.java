/*
 * Holds the views of one vote result row, which VoteResultAdapter.getView tags on the row.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.TextView;

class VoteResultHolder {
	TextView indexText;
	TextView descText;
	TextView votedNumText;
	TextView votedRateText;
	View row;
	final VoteResultAdapter adapter;

	VoteResultHolder(VoteResultAdapter adapter) {
		this.adapter = adapter;
	}
}
