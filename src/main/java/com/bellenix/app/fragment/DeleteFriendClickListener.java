/*
 * Deletes a friend from the detail view in two clicks. The first click hides two layouts, turns
 * the label into a confirm prompt and sets the fragment's deleteConfirmPending flag. A click while
 * that flag is set sends the delete request, marks the contact logged out, asks MainActivity for
 * tab action 3 and closes the detail view.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;

class DeleteFriendClickListener implements View.OnClickListener {
	final FragmentPengyou fragment;
	final UserProfile contact;
	final View view;
	final RelativeLayout layout;
	final RelativeLayout layout1;
	final TextView textView;
	
	DeleteFriendClickListener(FragmentPengyou fragment, UserProfile contact,
			View view, RelativeLayout layout, RelativeLayout layout1,
			TextView textView) {
		this.fragment = fragment;
		this.contact = contact;
		this.view = view;
		this.layout = layout;
		this.layout1 = layout1;
		this.textView = textView;
	}
	
	@Override
	public void onClick(View v) {
		if (this.fragment.deleteConfirmPending) {
			MyApplication.getWebClient().delFriend(null, 0,
					this.contact, false, null, false);

			// The local contact state changes straight away. delFriend is given a null handler
			// here.
			this.contact.setLoggedIn(false, true);
			this.contact.onLoginChanged(false);

			MainActivity activity = (MainActivity) MyApplication
					.getActivity("MainActivity");
			// The tab action is skipped when the lookup finds no MainActivity.
			if (activity != null) {
				activity.onTabAction(3);
			}

			this.fragment.hideDetail(this.view, this.contact);
		} else {
			// first click only asks for confirmation
			this.layout.setVisibility(View.GONE);
			this.layout1.setVisibility(View.GONE);
			// The label now reads "click again to confirm", and the next click takes the delete
			// branch.
			this.textView.setText("再次点击确认");
			this.fragment.deleteConfirmPending = true;
		}
	}
}
