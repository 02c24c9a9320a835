/*
 * Watches the number pickers in share rows. When a picker stops scrolling, it finds the row that
 * owns the picker and leaves picking mode. It then refreshes that row so the picker's value
 * becomes the share count and totals are recomputed.
 */
package com.bellenix.app.adapter;

import android.widget.NumberPicker;

class ShareScrollListener implements NumberPicker.OnScrollListener {
	final ShareAdapter adapter;

	ShareScrollListener(final ShareAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChange(final NumberPicker view, final int scrollState) {
		switch (scrollState) {
		// Only the idle state acts; the other scroll states do nothing.
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
			ShareItem item = null;
			int index = 0;
			for (index = 0; index < adapter.items.size(); index++) {
				if ((adapter.items.get(index)).holder == null || (adapter.items.get(index)).holder.countPicker != view)
					continue;
				item = adapter.items.get(index);
				break;
			}
			// pickingCount is cleared before refreshItem, so the refresh takes the branch that
			// copies the picker value into the share.
			adapter.pickingCount = false;
			adapter.refreshItem(item);
		default:
			break;
		}
	}
}
