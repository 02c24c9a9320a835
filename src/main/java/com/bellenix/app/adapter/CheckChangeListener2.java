/*
 * Copies each checkbox toggle into the bound SelectableItem's checked field, which the adapter's
 * selection queries read, and sets the adapter's changed flag.
 */
package com.bellenix.app.adapter;

import android.widget.CompoundButton;

class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    final InviteFriendAdapter adapter;
    final SelectableItem me;

    CheckChangeListener2(InviteFriendAdapter adapter, SelectableItem item) {
        this.adapter = adapter;
        me = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean ischecked) {
        me.checked = ischecked;
        adapter.changed = true;
    }
}
