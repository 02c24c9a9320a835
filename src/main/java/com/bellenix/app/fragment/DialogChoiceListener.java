/*
 * Routes a pick from the invite-method list dialog to the matching method on the owning fragment.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;

    DialogChoiceListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 opens the friend picker and 1 the contact picker. Every other value, including
        // negative button codes, falls through to manual input.
        if (which == 0) {
            // choose friend
            owner.showFriendPicker();
        } else if (which == 1) {
            // choose contact
            owner.showContactPicker();
        } else {
            // manually input
            owner.showInputInvite();
        }
    }

}
