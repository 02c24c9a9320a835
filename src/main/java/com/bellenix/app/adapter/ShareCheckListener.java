/*
 * Handles a checkbox change in a share row: it finds the item whose holder owns the checkbox,
 * records the new state and marks the adapter dirty, then shows or hides that row's counter.
 */
package com.bellenix.app.adapter;

import android.widget.CompoundButton;

class ShareCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ShareAdapter adapter;

	ShareCheckListener(final ShareAdapter owner) {
		super();
		adapter = owner;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonview, final boolean isChecked) {
		ShareItem item = null;
		for (int index = 0; index < adapter.items.size(); index++) {
			if ((adapter.items.get(index)).holder != null && ((adapter.items.get(index)).holder).checkBox == buttonview) {
				item = adapter.items.get(index);
				break;
			}
		}
		if (item != null) {
			// Only checked is set, not lastChecked. If no row matches, item stays null and
			// showCounter or hideCounter does nothing.
			item.checked = isChecked;
		}
		adapter.dirty = true;
		if (isChecked) {
			adapter.showCounter(item);
		} else {
			adapter.hideCounter(item);
		}
	}
}
