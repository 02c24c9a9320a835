/*
 * Handles a row click by opening the owner-list dialog through the adapter, but only when the
 * owner count exceeds the unchecked count, meaning at least one owner has checked the item.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.noneui.task.CheckItem;

class CheckListResultClickListener implements View.OnClickListener {
	final CheckListResultAdapter adapter;
	final CheckItem				item;
	
	CheckListResultClickListener(CheckListResultAdapter adapter, CheckItem item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		if (item.getOwnerCount() > item.getUncheckedCount()) {
			adapter.showListDialog(item.getOwners());
		}
	}

}
