/*
 * Completes the move back from a friend's detail view to the list. When the animation ends it
 * shows the source head again, hides the detail layout and resets its alpha to 1, hides the moving
 * avatar and shows the list. FriendDetailAnimationListener performs the reverse swap.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bellenix.app.util.CircleImageView;
import com.bellenix.app.util.RefreshableListView;

class PengyouAnimationListener implements Animation.AnimationListener {
	final FragmentPengyou fragment;
	final LinearLayout layout;
	final CircleImageView avatar;
	final RefreshableListView listView;
	
	PengyouAnimationListener(FragmentPengyou fragment, LinearLayout layout,
			CircleImageView avatar, RefreshableListView listView) {
		this.fragment = fragment;
		this.layout = layout;
		this.avatar = avatar;
		this.listView = listView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.fragment.sourceHead.setVisibility(View.VISIBLE);

		this.layout.setVisibility(View.INVISIBLE);
		this.layout.setAlpha(1);
		this.avatar.setVisibility(View.INVISIBLE);
		this.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
