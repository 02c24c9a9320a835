/*
 * Caches the name, phone and checkbox views of one inflated invite row, so getView can rebind a
 * recycled row without calling findViewById again.
 */
package com.bellenix.app.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class ContactViewHolder {

    TextView nameText;
    CheckBox checkBox;
    TextView phoneText;
    final InviteContactAdapter adapter;

    ContactViewHolder(InviteContactAdapter inviteContactAdapter) {
        adapter = inviteContactAdapter;
    }
}
