/*
 * Copies each checkbox toggle into its ChecklistItem and sets the adapter's changed flag, so
 * getCheckedStates and isChanged pick up the user's input.
 */
package com.bellenix.app.adapter;

import android.widget.CompoundButton;

class ChecklistCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ChecklistItem item;
    final ChecklistAdapter owner;

    ChecklistCheckListener(ChecklistAdapter owner,ChecklistItem item) {
        this.item = item;
        this.owner=owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.checked = isChecked;
        owner.changed = true;
    }
}
