/*
 * Keeps one ContactItem's checked flag in step with its checkbox, and sets the adapter's dirty
 * flag on every change, even when the box returns to its earlier state.
 */
package com.bellenix.app.adapter;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final InviteContactAdapter adapter;
    final ContactItem item;

    CheckChangeListener(InviteContactAdapter adapter, ContactItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.checked = isChecked;
        adapter.dirty = true;
    }
}
