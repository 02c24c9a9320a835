/*
 * Row model for the invite list, pairing a contact with its current checked state and the state it
 * started with.
 */
package com.bellenix.app.adapter;

import com.bellenix.app.contact.ContactEntry;

class ContactItem {

    /**
     * Flipped by CheckChangeListener when the row's box changes, and read by getSelectedContacts.
     */
    boolean checked;
    boolean originallyChecked;
    public ContactEntry contact;
    final InviteContactAdapter adapter;

    public ContactItem(InviteContactAdapter inviteContactAdapter, ContactEntry calledContact, boolean isChecked) {
        adapter = inviteContactAdapter;
        checked = false;
        originallyChecked = false;
        contact = calledContact;
        // The false values above are overwritten here, so both flags end up equal to isChecked.
        checked = isChecked;
        originallyChecked = isChecked;
    }
}
