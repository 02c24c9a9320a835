/*
 * Handles a tap on a contact row in the friend list. It builds a UserProfile from the contact's
 * name and phone, asks the API manager for that person's details with the adapter's handler as the
 * reply target, and opens the adding dialog for the tapped row position.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class AddFriendClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;
    final ContactEntry contact;
    final int position;

    AddFriendClickListener(FriendListAdapter outer, ContactEntry contact, int position) {
        adapter = outer;
        this.contact = contact;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The cast requires that the adapter's activity is an AddPengyouActivity; any other
        // activity makes this throw ClassCastException.
        AddPengyouActivity addFriend = (AddPengyouActivity) adapter.activity;
        UserProfile user = new UserProfile();
        user.setDisplayName(contact.getName());
        user.setPhoneNumber(contact.getPhone());
        
        MyApplication.getVbtsApiManager().getOtherPeopleDetail(adapter.handler, 24581, user);
        
        addFriend.showAddingDialog(user, position);
    }
}
