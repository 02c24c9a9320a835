/*
 * When the avatar animation ends, the animated avatar is shown and the fragment's source head is
 * made invisible, so the two views trade places. Start and repeat events do nothing.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.bellenix.app.util.CircleImageView;

class AvatarAnimationListener implements Animation.AnimationListener {
	final FragmentPengyou fragment;
	final CircleImageView avatar;
	
	AvatarAnimationListener(FragmentPengyou fragment, CircleImageView avatar) {
		this.fragment = fragment;
		this.avatar = avatar;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.avatar.setVisibility(View.VISIBLE);
		
		this.fragment.sourceHead.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
