/*
 * Pairs a contact with its current checkbox state and the state it had at load time. The invite
 * adapter compares the two to report which contacts were added or removed since then.
 */
package com.bellenix.app.adapter;

import com.bellenix.app.contact.ContactItem;

class SelectableItem {
    boolean checked;

    // 是否在列表
    boolean originallyChecked;

    public ContactItem friend;

    final InviteFriendAdapter adapter;

    public SelectableItem(InviteFriendAdapter adapter, ContactItem f, boolean preselected) {
        this.adapter = adapter;

        checked = false;
        originallyChecked = false;
        friend = f;
        checked = preselected;
        originallyChecked = preselected;
    }
}
