/*
 * Runs when a friend is added from the popup. It marks the friend profile as logged in and
 * notifies the profile of the change. If the main activity is registered, it runs tab action 3
 * there, then closes the popup.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class AddFriendClick implements View.OnClickListener
{
    final PengyouDetailPopupActivity activity;
    final UserProfile friend;
    
    AddFriendClick(PengyouDetailPopupActivity activity, UserProfile friend) {
        this.activity = activity;
        this.friend = friend;
    }

    @Override
    public void onClick(View viewButton)
    {
        friend.setLoggedIn(true, true);
        friend.onLoginChanged(true);
        // getActivity can return null, for example when no main activity is registered, so the tab
        // action is skipped in that case.
        MainActivity mainActivity = (MainActivity) MyApplication.getActivity("MainActivity");
        if (mainActivity != null) {
            mainActivity.onTabAction(3);
        }
        activity.finish();
    }
}
