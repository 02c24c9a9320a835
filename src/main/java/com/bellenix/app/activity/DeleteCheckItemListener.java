/*
 * Deletes a checklist row when its delete control is tapped, keeping the row views, the task items
 * and the row titles in step.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.task.CheckItem;

class DeleteCheckItemListener implements View.OnClickListener {
	final TaskCreateCheckListActivity activity;

	DeleteCheckItemListener(TaskCreateCheckListActivity t) {
		this.activity = t;
	}

	@Override
	public void onClick(View v) {
		// The row's index in the container also indexes task.items. With 4 children and row 1
		// tapped, view 1 and item 1 go and titles 0 and 1 are redone, skipping the last child.
		int itemNo = activity.itemContainer.indexOfChild((View) v.getParent());

		activity.itemContainer.removeViewAt(itemNo);
		((CheckItem) activity.task.items.get(itemNo)).delete();

		for (int i = 0; i < activity.itemContainer.getChildCount() - 1; i++) {
			activity.refreshItemTitle(i);
		}
		activity.onItemsChanged();
	}
}
