/*
 * Handles a tap on a row's share area or number picker by flipping the adapter-wide pickingCount
 * flag and refreshing that row. Refreshing either opens the picker or reads its value back.
 */
package com.bellenix.app.adapter;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final ShareAdapter adapter;

	ShareClickListener(final ShareAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View view) {
		ShareItem item = null;
		int index = 0;
		for (index = 0; index < adapter.items.size(); index++) {
			if ((adapter.items.get(index)).holder != null && (((adapter.items.get(index)).holder).countPicker == view || ((adapter.items.get(index)).holder).shareView == view)) {
				item = adapter.items.get(index);
				break;
			}
		}
		// The flag flips even when no row matched; refreshItem then does nothing.
		adapter.pickingCount = !adapter.pickingCount;
		adapter.refreshItem(item);
	}
}
