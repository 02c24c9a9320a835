/*
 * Handles a tap on a contact row in FriendListAdapter. It builds a new UserProfile from the
 * contact's name and phone and requests that person's details, with the adapter's handler and code
 * 24581. Before returning, it opens the adding dialog with the same profile and the row position.
 */
package com.bellenix.app.adapter;

import android.view.View;

import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class ViewPersonDetailClickListener implements View.OnClickListener
{
    final int position;
    final ContactEntry person;
    final FriendListAdapter adapter;

    ViewPersonDetailClickListener(FriendListAdapter adapter, ContactEntry person, int position)
    {
        this.adapter = adapter;
        this.person = person;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        // The cast requires the adapter's context to be an AddPengyouActivity, or it throws
        // ClassCastException.
        AddPengyouActivity activity = (AddPengyouActivity) adapter.context;
        UserProfile profile = new UserProfile();
        profile.setDisplayName(person.getName());
        profile.setPhoneNumber(person.getPhone());

        MyApplication.getVbtsApiManager().getOtherPeopleDetail(adapter.handler,
                24581, profile);

        activity.showAddingDialog(profile, position);
    }
}
