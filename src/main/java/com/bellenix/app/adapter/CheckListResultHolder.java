/*
 * Holds the row views that CheckListResultAdapter.getView looks up; it is stored as the row's tag
 * and keeps a reference to its adapter.
 */
package com.bellenix.app.adapter;

import android.view.View;
import android.widget.TextView;

class CheckListResultHolder {
	final CheckListResultAdapter adapter;

	View rowView;
	TextView indexView;
	TextView descView;
	TextView finishedRateView;
	TextView missedView;

	CheckListResultHolder(CheckListResultAdapter adapter) {
		this.adapter = adapter;
	}
	
}
