/*
 * Clears the add-friend indicator: a click stores INDICATOR_ADD_FRIEND as false in the app config
 * and also hides the fragment's indicator view.
 */
package com.bellenix.app.fragment;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class AddFriendClickListener implements View.OnClickListener {
	final FragmentPengyou fragment;
	
	AddFriendClickListener(FragmentPengyou fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		MyApplication.getConfig().setIndicator(
				"INDICATOR_ADD_FRIEND", false);
		this.fragment.addFriendIndicator.setVisibility(View.GONE);
	}
}
