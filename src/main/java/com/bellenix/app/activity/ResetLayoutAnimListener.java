/*
 * When the animation ends, moves the main content back to a zero top margin and clears the stored
 * members offset.
 */
package com.bellenix.app.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;

class ResetLayoutAnimListener implements Animation.AnimationListener {
	  final HuodongDetailActivity activity;
	  
	  ResetLayoutAnimListener(HuodongDetailActivity huodongDetailActivity) {
	      activity = huodongDetailActivity;
      }
		@Override
		public void onAnimationEnd(Animation animation) {
			FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(activity.mainContent.getLayoutParams());
			// Fresh params are built from the current ones, so the left and right margins carry
			// over while the top margin is reset to 0.
			layoutP.setMargins(layoutP.leftMargin, 0, layoutP.rightMargin, layoutP.height);					
			activity.mainContent.setLayoutParams(layoutP);
			activity.membersOffset = 0;
		}
	
		@Override
		public void onAnimationRepeat(Animation animation) {
	
		}
	
		@Override
		public void onAnimationStart(Animation animation) {
	
		}
	
	}
