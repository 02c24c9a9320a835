/*
 * Holds one vote option row's views. VoteOperationAdapter tags each row with it, though it
 * inflates and fills every row afresh.
 */
package com.bellenix.app.adapter;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

class VoteOperationHolder {
	TextView indexText;
	TextView itemText;
	RadioButton radioButton;
	CheckBox checkBox;
	final VoteOperationAdapter adapter;
	VoteOperationHolder(VoteOperationAdapter adapter){
		this.adapter = adapter;
	}
}
