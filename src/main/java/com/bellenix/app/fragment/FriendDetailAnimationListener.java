/*
 * Completes the move into a friend's detail view. When the animation ends it shows the detail
 * layout, hides the list, swaps the avatar's visibility and shifts the avatar by the fragment's
 * deltaX and deltaY offsets. Only then does it ask the web client for the friend's details.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.CircleImageView;
import com.bellenix.app.util.RefreshableListView;

class FriendDetailAnimationListener implements Animation.AnimationListener {
	final FragmentPengyou fragment;
	final RefreshableListView list;
	final LinearLayout layout;
	final CircleImageView avatar;
	final UserProfile contact;
	
	FriendDetailAnimationListener(FragmentPengyou fragment,
			RefreshableListView list, LinearLayout layout,
			CircleImageView avatar, UserProfile contact) {
		this.fragment = fragment;
		this.list = list;
		this.layout = layout;
		this.avatar = avatar;
		this.contact = contact;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.fragment.detailLayout.setVisibility(View.VISIBLE);
		this.list.setVisibility(View.INVISIBLE);
		// Resets the alpha to 1 so the list is fully opaque the next time it is shown.
		this.list.setAlpha(1);
		this.layout.setVisibility(View.VISIBLE);
		this.avatar.setVisibility(View.INVISIBLE);

		// The avatar moves by the fragment's offsets from its current spot; top 100 with deltaY
		// 20 gives a top margin of 120.
		int topMargin = this.avatar.getTop() + this.fragment.deltaY;
		int leftMargin = this.avatar.getLeft() + this.fragment.deltaX;
		// The new params copy the avatar's current ones, so its width and height carry over. With
		// left 30, deltaX 10 and width 80, the margins become left 40 and right 120.
		android.widget.RelativeLayout.LayoutParams avatarLayout = new android.widget.RelativeLayout.LayoutParams(
				this.avatar.getLayoutParams());
		avatarLayout.setMargins(leftMargin, topMargin, leftMargin
				+ avatarLayout.width, topMargin + avatarLayout.height);
		this.avatar.setLayoutParams(avatarLayout);
		// Asks for a new layout pass so the new margins take effect.
		this.avatar.requestLayout();

		// The detail request is sent only once the animation has finished, and the fragment's
		// handler is passed with it.
		MyApplication.getWebClient().getFriendDetail(
				this.fragment.handler, 24736,
				this.contact);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
