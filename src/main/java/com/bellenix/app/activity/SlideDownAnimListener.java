/*
 * After the slide animation ends, pushes the main content down by the stored members offset and
 * shows the member list.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class SlideDownAnimListener implements Animation.AnimationListener {
	  final HuodongDetailActivity activity;
	  
	  SlideDownAnimListener(HuodongDetailActivity activity) {
		  
	      this.activity = activity;
      }
	  @Override
		public void onAnimationEnd(Animation arg0) {
			// The new top is the current top plus membersOffset, e.g. top 120 and offset 300 give
			// 420, which becomes the top margin; the bottom margin is the params' height plus that
			// top.
			int newTop = activity.mainContent.getTop() + activity.membersOffset;
			FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(activity.mainContent.getLayoutParams());
			layoutP.setMargins(layoutP.leftMargin, newTop, layoutP.rightMargin, layoutP.height + newTop);					
			activity.mainContent.setLayoutParams(layoutP);	
			activity.memberList.setVisibility(View.VISIBLE);			
		}
	
		@Override
		public void onAnimationRepeat(Animation animation) {
	
		}
	
		@Override
		public void onAnimationStart(Animation animation) {
	
		}
	
	
	}
