/*
 * Timer callback that hands two layouts to a UI-thread runnable which slides one toward the other.
 */
package com.bellenix.app.activity;

import android.widget.RelativeLayout;

import java.util.TimerTask;

class DelayedSlideTask extends TimerTask {
	  final HuodongDetailActivity activity;
	  
	  final RelativeLayout fromView;
	  
	  final RelativeLayout toView;
	  
	  DelayedSlideTask(HuodongDetailActivity huodongDetailActivity, RelativeLayout desView, RelativeLayout srcView) {
		  activity = huodongDetailActivity;
		  // desView is stored as fromView and srcView as toView; SlideOutRunnable hides fromView
		  // and animates toView, so argument order decides which layout moves.
		  fromView = desView;
		  toView = srcView;
	  }
	  
	  public void run() {
		  activity.runOnUiThread(new SlideOutRunnable(this));
	  }
  }
