/*
 * Deletes a friend from the popup. It sends a delete-friend request with a null handler, then
 * marks the profile logged out and notifies it. If the main activity is registered, it runs tab
 * action 3 there, then closes the popup. The local changes happen right after the request is
 * issued, not after a reply.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class DeleteFriendClick implements View.OnClickListener
{
    final PengyouDetailPopupActivity activity;
    final UserProfile friend;
    
    DeleteFriendClick(PengyouDetailPopupActivity activity, UserProfile friend) {
        this.activity = activity;
        this.friend = friend;
    }

    @Override
    public void onClick(View viewButton)
    {
        MyApplication.getVbtsApiManager().delFriend(null, 0, friend, false, null, false);
        friend.setLoggedIn(false, true);
        friend.onLoginChanged(false);
        MainActivity mainActivity = (MainActivity) MyApplication.getActivity("MainActivity");
        if (mainActivity != null) {
            mainActivity.onTabAction(3);
        }
        activity.finish();
    }
}
